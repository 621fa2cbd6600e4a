/*
 * Builds the screen for adjusting one zone's programmed level inside a builder session.
 * onCreateView inflates the layout and calls setup, which reads the zone being edited from
 * BuilderManager. It picks a tweaking helper from the zone's UI type and, except for shade groups,
 * wraps that helper to add fade and delay handling. The helper is then initialised, given the
 * zone's preset assignment and, when it sends proc commands, registered with TelnetManager for
 * zone updates. The ZoneUpdateReceiver methods all delegate to mHelper, and onDestroyView removes
 * the registration.
 */
package com.dradalor.lutronhome.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingControlHelperWithFadeAndDelay;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public abstract class EditorTweakZoneFragment extends DradalorFragment
                                              implements ZoneUpdateReceiver {

    protected View mContentView;
    protected LinearLayout mZoneControlView;
    /**
     * Set in setup, either directly for shade groups or as the fade and delay wrapper; it stays
     * null when the zone's UI type matches no case.
     */
    protected TweakingZoneControlHelper mHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any failure while styling the header is only printed, so the rest of activity creation
        // still runs.
        try {
            configureHeaderAndFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void configureHeaderAndFooter() {
        ImageView header = (ImageView) getActivity().findViewById(R.id.schedules_web);
        // The activity layout may not contain this view, in which case the header background is
        // left alone.
        if (header != null)
            GUIHelper.setHeaderBackground(header, "shades_header.svg");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_editor_tweak_zone_fragment, null);
        mZoneControlView = ((LinearLayout)mContentView.findViewById(R.id.editor_tweaking_zone));
        // This must run after mZoneControlView is found, because setup adds the pager or preset
        // layout into it.
        setup(inflater);
        return mContentView;
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    protected void setup(final LayoutInflater inflater) {
        // The builder session must already hold a zone, because its UI type is read without a null
        // check.
        Zone zone = BuilderManager.getInstance().getCurrentlyEditingZone();

        TweakingZoneControlHelper helper = null;

        // These two values are used only when a non-shade-group helper is chosen, and only DIMMED
        // sets haveFadeDelay to true.
        int layoutId = 0;
        boolean haveFadeDelay = false;

        // Each branch adds one child view to mZoneControlView before creating its helper. Any UI
        // type that is not listed adds no view and leaves helper unset.
        switch (zone.getUIType()) {
            // dimmers
            case DIMMED:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                helper = new TweakingDimmedZoneControlHelper();
                layoutId = R.layout.layout_dimmed_zonecontrol_grid_item;
                haveFadeDelay = true;
                break;
            case SWITCHED:
            case MISC_SWITCHED:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                helper = new TweakingSwitchedZoneControlHelper();
                layoutId = R.layout.layout_switch_zonecontrol_grid_item;
                break;
            case SWITCHED_FAN:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                TweakingSwitchedZoneControlHelper helper2 = new TweakingSwitchedZoneControlHelper();
                // Switched fans reuse the switched helper, swapping in fan LED drawables for the
                // on and off buttons.
                helper2.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
                helper = helper2;
                layoutId = R.layout.layout_fan_switch_zonecontrol_grid_item;
                break;
             // shades
             case VENETIAN:
                // A shade group gets the preset control assigned straight to mHelper, and helper
                // stays null. The wrap step below therefore skips it, so shade groups never get
                // fade and delay.
                if (zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                } else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                    helper = new TweakingVenetianZoneControlHelper();
                    layoutId = R.layout.layout_venetian_zonecontrol_grid_item;
                }
                break;
            case HORIZONAL_SHEER:
                if (zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                } else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                    helper = new TweakingHorizontalSheerZoneControlHelper();
                    // Horizontal sheers share the venetian grid item layout but use their own
                    // helper.
                    layoutId = R.layout.layout_venetian_zonecontrol_grid_item;
                }
                break;
            case SHADE:
                if (zone instanceof ShadeGroup) {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, null));
                    mHelper = new TweakingShadeGroupPresetControlHelper();
                } else {
                    mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                    helper = new TweakingShadeZoneControlHelper();
                    layoutId = R.layout.layout_shade_zonecontrol_grid_item;
                }
                break;
            case FAN:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                helper = new TweakingFanZoneControlHelper();
                layoutId = R.layout.layout_fan_zonecontrol_grid_item;
                break;
            case MOTOR:
                mZoneControlView.addView(inflater.inflate(R.layout.layout_viewpager, null));
                helper = new TweakingMotorZoneControlHelper();
                layoutId = R.layout.layout_motor_zonecontrol_grid_item;
                break;
        }

        // For example, a DIMMED zone becomes a wrapper around the dimmed helper with the dimmed
        // grid layout and fade and delay on. A SWITCHED zone gets the same wrapper with fade and
        // delay off.
        if (helper != null)
            mHelper = new TweakingControlHelperWithFadeAndDelay(layoutId, helper, haveFadeDelay);

        // With no helper, setup returns before init and before registering for updates, so the
        // screen shows only the inflated layout.
        if (mHelper == null) {
            Log.d("LHC", "Could not find a controller for the specified zone");
            return;
        }

        // The helper is bound to the views first, then querying is turned off and the UI is set up
        // for the zone. Only after that does it receive the programming.
        mHelper.init(mContentView);
        mHelper.setQuery(false);
        mHelper.configureUIForZone(zone);

        // The holder pairs the preset assignment being edited with the zone it applies to.
        ZonePresetAssignmentHolder zpah = new ZonePresetAssignmentHolder();
        zpah.setPresetAssignment(BuilderManager.getInstance().getCurrentlyEditingPresetAssignment());
        zpah.setDradalorDO(zone);

        mHelper.setProgramming(zpah);
        // The fragment registers for updates only when the helper sends proc commands, but
        // onDestroyView removes it in every case.
        if (mHelper.shouldSendProcCommands())
            TelnetManager.getInstance().addZoneUpdateReceiver(this);
    }


    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // Updates arrive only after registration in setup, which happens only once mHelper has
        // been initialised.
        mHelper.zoneUpdateReceived(updatedZones);
    }

    @Override
    public int integrationID() {
        return mHelper.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        mHelper.queryZoneLevel();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any change to this preference, on or off, cancels the builder session and closes the
        // activity.
        if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            // just end the builder every time they change this up
            BuilderManager.getInstance().cancelSession();
            finishActivity();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration made in setup, so no updates reach the
        // helper after its views are gone.
        super.onDestroyView();
        // stop receiving zone updates
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);
    }
}
