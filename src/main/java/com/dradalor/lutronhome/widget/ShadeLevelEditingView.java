/*
 * Builds the shade level editor used while programming a preset, and hands all control behaviour
 * to a TweakingShadeZoneControlHelper. The constructor calls initUI, which inflates the layout and
 * creates the helper. It binds the helper to this view, sets it up for the preset's zone and
 * applies the preset's programming. Last, it registers the view with the TelnetManager singleton
 * for zone updates. Each ZoneUpdateReceiver callback forwards straight to mHelper, so that field
 * must be assigned before registration, which initUI does.
 */
package com.dradalor.lutronhome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/*
 * View for setting shade levels in programming.
 */

@SuppressLint("ViewConstructor")
public class ShadeLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {

    //====================================================================================================
    // PRIVATE MEMBERS
    //====================================================================================================

    private TweakingShadeZoneControlHelper mHelper;


    //====================================================================================================
    // PUBLIC METHODS
    //====================================================================================================

    public ShadeLevelEditingView(Context context, ZonePresetAssignmentHolder preset, DeviceFamily deviceFamily) {
        super(context);

        // All setup runs inside the constructor, so the view is inflated, configured and
        // registered by the time it is returned to the caller.
        initUI(context, preset);
    }


    //====================================================================================================
    // PRIVATE METHODS
    //====================================================================================================

    private void initUI(Context context, ZonePresetAssignmentHolder preset) {
        // inflate view
        LayoutInflater.from(context).inflate(R.layout.layout_shade_level_editor, this);

        // initialize helper
        mHelper = new TweakingShadeZoneControlHelper();
        // Runs after inflation, so the helper is bound to a view whose layout children already
        // exist. The next line casts the preset's object to Zone, which throws ClassCastException
        // if it holds any other type.
        mHelper.init(this);

        // configure UI with preset
        mHelper.configureUIForZone((Zone)preset.getDradalorDO());
        // Preset values are applied after the zone configuration. Registration comes after both,
        // so no update can reach this receiver before mHelper is assigned and configured.
        mHelper.setProgramming(preset);

        // register for zone updates
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
    }


    //======================================================================
    // ZoneUpdateReceiver METHODS
    //======================================================================

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> stateHashtable) {
        // The state table maps Integer keys to String values; how they are applied to the controls
        // is left entirely to the helper.
        mHelper.zoneUpdateReceived(stateHashtable);
    }

    @Override
    public int integrationID() {
        // The ID comes from the helper, which was configured with the preset's zone in initUI.
        return mHelper.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        // Delegates the level query to the helper.
        mHelper.queryZoneLevel();
    }
}
