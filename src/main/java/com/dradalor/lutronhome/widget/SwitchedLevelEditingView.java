/*
 * Builds the level editor for non-dimmable zones used while programming a preset, backed by a
 * TweakingSwitchedZoneControlHelper that does the actual work. The constructor calls initUI. That
 * method inflates the layout, creates and binds the helper, gives it the button drawables,
 * configures it for the preset's zone, applies the preset's programming and then registers with
 * TelnetManager for zone updates. The three ZoneUpdateReceiver methods only forward to mHelper,
 * which is non-null once the constructor has returned.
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

/*
 * View for setting level programming for non-dimmable lights.
 */

@SuppressLint("ViewConstructor")
public class SwitchedLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {

    //====================================================================================================
    // PRIVATE MEMBERS
    //====================================================================================================

    private TweakingSwitchedZoneControlHelper mHelper;


    //====================================================================================================
    // PUBLIC METHODS
    //====================================================================================================

    public SwitchedLevelEditingView(Context context, ZonePresetAssignmentHolder preset, DeviceFamily deviceFamily) {
        super(context);

        // Every setup step happens here, so the view is fully wired when construction finishes.
        initUI(context, preset);
    }



    //====================================================================================================
    // PRIVATE METHODS
    //====================================================================================================

    private void initUI(Context context, ZonePresetAssignmentHolder preset) {
        // inflate view
        LayoutInflater.from(context).inflate(R.layout.layout_nondimmable_level_editor, this);

        // initialize helper
        mHelper = new TweakingSwitchedZoneControlHelper();
        // Bound after inflation so the helper works with a view that already contains the editor
        // layout.
        mHelper.init(this);
        // Both LED button resources are given the same on/off selector drawable. This is done
        // after init and before the zone is configured, so the resources are in place when
        // configureUIForZone runs.
        mHelper.setLedButtonRes(R.drawable.zonecontrol_onoff_selector, R.drawable.zonecontrol_onoff_selector);

        // configure view with preset
        mHelper.configureUIForZone((Zone) preset.getDradalorDO());
        // The cast on the line above throws ClassCastException if the preset's object is not a
        // Zone. Programming is applied only after the zone configuration.
        mHelper.setProgramming(preset);

        // register for zone updates
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
    }


    //======================================================================
    // ZoneUpdateReceiver METHODS
    //======================================================================

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> stateHashtable) {
        // Incoming state is not filtered here; the helper receives the whole table.
        mHelper.zoneUpdateReceived(stateHashtable);
    }

    @Override
    public int integrationID() {
        // Reports the integration ID held by the helper for the zone configured in initUI.
        return mHelper.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        // The level query is delegated to the helper.
        mHelper.queryZoneLevel();
    }
}
