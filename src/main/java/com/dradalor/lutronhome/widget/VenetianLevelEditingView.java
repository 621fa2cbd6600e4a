/*
 * Builds the venetian level editor used while programming a preset, backed by a
 * TweakingVenetianZoneControlHelper. The constructor calls initUI, which inflates the layout and
 * then calls the overridable initHelper to create the helper. After that it binds the helper to
 * this view, configures it for the preset's zone, applies the preset's programming and registers
 * with TelnetManager for zone updates. The ZoneUpdateReceiver methods forward to mHelper, which
 * initHelper must have set before init is called on it.
 */
package com.dradalor.lutronhome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/*
 * View for setting venetian levels in programming.
 */

@SuppressLint("ViewConstructor")
public class VenetianLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {

    //========================================================================
    // PROTECTED MEMBERS
    //========================================================================

    protected TweakingVenetianZoneControlHelper mHelper;


    //====================================================================================================
    // PUBLIC METHODS
    //====================================================================================================

    public VenetianLevelEditingView(Context context, ZonePresetAssignmentHolder preset, DeviceFamily deviceFamily) {
        super(context);

        // Runs initUI from the constructor, so a subclass override of initHelper is called before
        // the subclass's own constructor body runs.
        initUI(context, preset);
    }


    //========================================================================
    // PROTECTED METHODS
    //========================================================================

    protected void initHelper() {
        // Protected hook for choosing the helper. An override must assign mHelper, with a
        // TweakingVenetianZoneControlHelper or a subclass of it, or the next step in initUI fails
        // with a NullPointerException.
        mHelper = new TweakingVenetianZoneControlHelper();
    }


    //====================================================================================================
    // PRIVATE METHODS
    //====================================================================================================

    private void initUI(Context context, ZonePresetAssignmentHolder preset) {
        // inflate view
        LayoutInflater.from(context).inflate(R.layout.layout_venetian_editor, this);

        // initialize helper
        initHelper();
        // Bound after inflation so the helper sees the venetian editor layout.
        mHelper.init(this);

        // configure UI with preset
        mHelper.configureUIForZone((Zone)preset.getDradalorDO());
        // The preset's object is cast to Zone on the line above, throwing ClassCastException for
        // any other type. Programming is applied after that zone setup.
        mHelper.setProgramming(preset);

        // register for zone updates
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
    }


    //======================================================================
    // ZoneUpdateReceiver METHODS
    //======================================================================

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> stateHashtable) {
        // The full state table goes to the helper without filtering.
        mHelper.zoneUpdateReceived(stateHashtable);
    }

    @Override
    public int integrationID() {
        // The integration ID comes from the helper, which was set up with the preset's zone.
        return mHelper.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        // Level queries are delegated to the helper.
        mHelper.queryZoneLevel();
    }
}
