/*
 * Editor for a non-dimmable fan zone in a preset. It inflates layout_fan_nondimmable_level_editor
 * and passes this view to a TweakingSwitchedZoneControlHelper, which is given fan LED drawables,
 * configured for the holder's Zone and given the programming, in that order. It then registers
 * with TelnetManager, and every ZoneUpdateReceiver call goes straight to the helper.
 */
package com.dradalor.lutronhome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * layout_fan_nondimmable_level_editor for dradalor Plus
 */
@SuppressLint("ViewConstructor")
public class FanSwitchedLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {
	
	private TweakingSwitchedZoneControlHelper mHelper;
	
	public FanSwitchedLevelEditingView(Context c, ZonePresetAssignmentHolder zoneProgramming, DeviceFamily df) {
		super(c);
		initUI(c, zoneProgramming);
	}

	/**
	 * inflate view that contains the buttons to edit a non dimmable fan zone
	 */
	private void initUI(Context c, ZonePresetAssignmentHolder zone) {
		LayoutInflater.from(c).inflate(R.layout.layout_fan_nondimmable_level_editor, this);

        mHelper = new TweakingSwitchedZoneControlHelper();
        mHelper.init(this);
        // The two fan LED selectors, on first and off second, are already set when
        // configureUIForZone runs.
        mHelper.setLedButtonRes (R.drawable.fan_small_button_led_on_selector, R.drawable.fan_small_button_led_off_selector);
        // The holder's domain object must be a Zone, or this cast throws ClassCastException.
        mHelper.configureUIForZone((Zone) zone.getDradalorDO());
        mHelper.setProgramming(zone);

        // register zone update listeners
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
	}

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> levels) {
        mHelper.zoneUpdateReceived(levels);
    }

    @Override
    public int integrationID() {
        return mHelper.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        mHelper.queryZoneLevel();
    }
}
