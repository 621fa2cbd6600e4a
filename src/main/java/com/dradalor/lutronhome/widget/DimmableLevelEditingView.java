/*
 * Editor for a dimmable zone's level in a preset. It inflates layout_dimmable_level_editor and
 * passes this view to a TweakingDimmedZoneControlHelper, which is then configured for the holder's
 * Zone and given the holder's programming. It then registers with TelnetManager, and each
 * ZoneUpdateReceiver call is forwarded to the helper unchanged.
 */
package com.dradalor.lutronhome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 *
 * layout_dimmable_level_editor for dradalor Plus
 */
@SuppressLint("ViewConstructor")
public class DimmableLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {

	private TweakingDimmedZoneControlHelper mHelper;
	
	public DimmableLevelEditingView(Context c, ZonePresetAssignmentHolder zoneProgramming, DeviceFamily df) {
		super (c);
		initUI(c, zoneProgramming);
	}

	private void initUI(Context c, ZonePresetAssignmentHolder zone) {
		LayoutInflater.from(c).inflate(R.layout.layout_dimmable_level_editor, this);

        mHelper = new TweakingDimmedZoneControlHelper();
        mHelper.init(this);
        // The holder's domain object must be a Zone, or this cast throws ClassCastException.
        mHelper.configureUIForZone((Zone) zone.getDradalorDO());
        // The helper is initialised, configured and given its programming before this view
        // registers. Forwarded updates and level queries therefore reach a fully set-up helper.
        mHelper.setProgramming(zone);

        // Register to receive unsolicited feedback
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
