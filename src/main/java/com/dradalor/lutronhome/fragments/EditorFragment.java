package com.dradalor.lutronhome.fragments;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all fragments that have a list look of controls with a header
 * and footer. <br>
 * This relies on subclasses having a layout with the same view IDs.
 *
 */
public abstract class EditorFragment extends DradalorFragment {

    public static final String KEY_FIRE_WARNING_SHOWING = "fire_warning_showing";
    /**
     * True means the levels warning should appear when editing starts in live mode. It is cleared
     * only when the user dismisses that dialog, and it is carried across recreation through
     * KEY_FIRE_WARNING_SHOWING.
     */
    protected boolean mFireWarningShow = true;
    
    protected abstract void goBackToPreviousScreen();

    // GO TO LIGHTING, SHADE, ETC ... FRAGMENT
    protected abstract void goToAddRemoveZones();

    /**
     * Called during onActivityCreated; makes sure the banner is correct
     */
    protected void configureHeaderAndFooter() {
        ImageView header = (ImageView) getActivity().findViewById(R.id.schedules_web);
        if (header != null)
            GUIHelper.setHeaderBackground(header, "shades_header.svg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation, restore whether the warning was still up, so a rotation brings it
            // back only if the user had not dismissed it yet.
            mFireWarningShow = savedInstanceState.getBoolean(KEY_FIRE_WARNING_SHOWING, DEFAULT_FIRE_WARNING_SHOW);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header setup failures are printed and ignored, so a missing or broken banner never stops
        // the editor from loading its object.
        try {
            configureHeaderAndFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        GUIHelper.startFlurrySession(getActivity());

        // With no programmable object there is nothing to edit, so the session is cancelled and
        // the screen is left instead of showing an empty editor.
        try {
            loadDomainObject();
        } catch (NullProgrammableObjectException e) {
            DebugLog.getInstance().debugLog(
                    "No programmable Object Set. Closing Builder");
            e.printStackTrace();
            forceQuitBuilder();
        }
    }

    /**
     * Cancel and exit from the Editor. Do this if something went horribly
     * wrong.
     */
    protected void forceQuitBuilder() {
        // Cancel before navigating away, so no half-built session outlives the editor.
        BuilderManager.getInstance().cancelSession();
        goBackToPreviousScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //if rotating, preserve the state
        outState.putBoolean(KEY_FIRE_WARNING_SHOWING, mFireWarningShow);
    }

    /**
     * Sub-classes can call this to set the header text and then set up the
     * header's buttons for editing an event.
     */
    protected void setHeaderText(String headerText) {
        // The header belongs to the current UI host, not to this fragment. Its text and save
        // button are set up here, and this assumes a host is registered.
        BuilderConstant.BuilderUiHost headerFragment = BuilderManager.getInstance()
                .getCurrentUIHost();
        headerFragment.setHeaderText(headerText);

        BuilderConstant.BuilderClickListener listener = new BuilderConstant.BuilderClickListener() {
            @Override
            public void doOnClick() {
                // Saving is ignored when no time clock is being edited, or when the event name
                // fails validation. In both cases the editor stays open.
                if (BuilderManager.getInstance().getCurrentTimeClock() != null) {
                    // only save if the event name is valid
                    if (TimeclockHelper.validateTimeClockEventName(getActivity(), null)) {
                        
                        new BuilderTask(getActivity()) {
                            
                            @Override
                            public void exitBuilder() {
                                // The session is cancelled before the back stack is popped, so the
                                // builder state is released even though the screens are torn down.
                                BuilderManager.getInstance().cancelSession();
                                getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            
                        }.execute();
                    }
                }
            }
        };

        headerFragment.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, listener);
    }

    protected abstract void loadDomainObject() throws NullProgrammableObjectException;

    protected View mLabelRow;
    protected TextView mLabelText;

    protected View mLightsRow;
    protected TextView mLightsText;
    protected View mLightsSeparator;

    protected View mShadesRow;
    protected TextView mShadesText;
    protected View mShadesSeparator;

    protected View mFansRow;
    protected TextView mFansText;
    protected View mFansSeparator;

    protected View mMiscZonesRow;
    protected TextView mMiscZonesText;
    protected View mMiscSeparator;

    protected View mContentView;
    protected ScrollView mScrollView;

    /**
     * Hides every zone row along with its separator, so no orphan divider lines remain. It must
     * run only after initUI() has found these views.
     */
    protected void hideZoneProgramming() {
        mLightsRow.setVisibility(View.GONE);
        mLightsSeparator.setVisibility(View.GONE);

        mShadesRow.setVisibility(View.GONE);
        mShadesSeparator.setVisibility(View.GONE);

        mFansRow.setVisibility(View.GONE);
        mFansSeparator.setVisibility(View.GONE);

        mMiscZonesRow.setVisibility(View.GONE);
        mMiscSeparator.setVisibility(View.GONE);
    }

    /*
     * the live edits switches
     */
    protected View mLiveEditsEnableRow;

    // row that shows the programmed levels
    protected View mShowLevelsRow;

    // separators for seperating the rows in scroll view
    protected View mLiveEditsSeparator;
    protected View mShowLevelsSeparator;

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    private Switch mLiveEditsSwitch;
    public static final boolean DEFAULT_FIRE_WARNING_SHOW = true;

    /**
     * Find all the common UI widgets for all the different event editor fragments <br>
     * This has to be called at the end of the fragments onCreateView(); mContentView
     * has to be set before
     */
    protected void initUI() {

        // Every findViewById below assumes the subclass layout uses the shared IDs. A missing row
        // view would throw when its listener is set.
        mScrollView = (ScrollView) mContentView
                .findViewById(R.id.properties_list);

        /* find the label layout */
        mLabelRow = mContentView.findViewById(R.id.label_layout);

        /* find the lighting layout */
        mLightsRow = mContentView.findViewById(R.id.lights_layout);
        mLightsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit mode is set before navigating, because the add/remove zones screen
                // decides from it whether to show lights, shades, fans or misc zones.
                BuilderManager.getInstance().setCurrentEditMode(
                        BuilderManager.BuilderEditMode.lights);
                goToAddRemoveZones();
            }
        });

        /* find the shade layout */
        mShadesRow = mContentView.findViewById(R.id.shades_layout);
        mShadesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(
                        BuilderManager.BuilderEditMode.shades);
                goToAddRemoveZones();
            }
        });
        /* find the fan layout */
        mFansRow = mContentView.findViewById(R.id.fans_layout);
        mFansRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(
                        BuilderManager.BuilderEditMode.fans);
                goToAddRemoveZones();
            }
        });

        /* find the other zones layout */
        mMiscZonesRow = mContentView.findViewById(R.id.misc_layout);
        mMiscZonesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(
                        BuilderManager.BuilderEditMode.misc);
                goToAddRemoveZones();
            }
        });

        // get the live edit layout toggle
        mLiveEditsEnableRow = mContentView
                .findViewById(R.id.live_edits_toggle_layout);

        mShowLevelsRow = mContentView.findViewById(R.id.show_levels_layout);
        mShowLevelsRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping "show levels" always sends the levels and always shows the warning,
                // whatever the saved flag says.
                fire(true);
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("editMode.testProgramming", getEditType());
                GUIHelper.logFlurryEvent("editMode", flurryParams);
            }
        });

        // get the text views
        mLabelText = (TextView) mContentView.findViewById(R.id.label_value_text);
        mLightsText = (TextView) mContentView.findViewById(R.id.lights_value_text);
        mShadesText = (TextView) mContentView.findViewById(R.id.shades_value_text);
        mFansText = (TextView) mContentView.findViewById(R.id.fans_value_text);
        mMiscZonesText = (TextView) mContentView.findViewById(R.id.misc_value_text);

        /*
         * grab the enable live edits toggle, and set it to the current value in
         * settings
         */
        mLiveEditsSwitch = (Switch) mContentView
                .findViewById(R.id.enable_live_edits_toggle);
        // The switch starts from the stored live editing preference, false by default. It is set
        // before the listener is attached, so this initial setChecked does not trigger fire() or
        // log a toggle.
        mLiveEditsSwitch.setChecked(PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getBoolean(
                        "com.dradalor.lutronhome.live_editing_enabled", false));

        //if start editing in live mode, pop up the warning
        if (mLiveEditsSwitch.isChecked()) {
            // When starting in live mode, the warning is shown only if it was not already
            // dismissed before a recreation.
            fire(mFireWarningShow);
        }

        Map<String, String> flurryParams = new HashMap<>();
        flurryParams.put("editMode.modeOnStartEditing", mLiveEditsSwitch.isChecked() ? "Live mode" : "Passive mode");
        GUIHelper.logFlurryEvent("editMode", flurryParams);

        // setup the listener
        mLiveEditsSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Turning the switch on both enables live editing in the builder and
                        // immediately sends the levels with the warning. Turning it off only
                        // disables live editing.
                        BuilderManager.getInstance().setLiveEditingEnabled(
                                isChecked);
                        // if its turned on, show the levels
                        if (isChecked)
                            fire(true);

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("editMode.modeToggled", isChecked ? "To Live mode" : "To Passive mode");
                        GUIHelper.logFlurryEvent("editMode", flurryParams);
                    }
                });

        /* and find the separators */
        mLightsSeparator = mContentView
                .findViewById(R.id.timeclock_event_lights_seperator);
        mShadesSeparator = mContentView
                .findViewById(R.id.timeclock_event_shades_seperator);
        mFansSeparator = mContentView
                .findViewById(R.id.timeclock_event_fans_seperator);
        mMiscSeparator = mContentView
                .findViewById(R.id.timeclock_event_misc_seperator);
        mLiveEditsSeparator = mContentView
                .findViewById(R.id.timeclock_event_live_edits_seperator);
        mShowLevelsSeparator = mContentView
                .findViewById(R.id.timeclock_event_show_levels_seperator);

        // hide the chevron on the label row
        mLabelRow.findViewById(R.id.label_row_chevron).setVisibility(
                View.GONE);

        // If the object cannot be built because of special programming, the user is warned, but
        // editing is not blocked.
        if (BuilderManager.getInstance().getCurrentProgrammableObject()
                .cannotBuildDueToSpecialProgramming()) {
            GUIHelper
                    .makeGenericDialogWindow(
                            getActivity(),
                            getString(R.string.shared_scene_usage_editing_warning));
        }
    }

    /**
     * Always sends the levels through the subclass fire(). When showWarning is true, it also marks
     * the warning as showing until the dialog is dismissed.
     */
    public void fire(boolean showWarning) {
        fire();

        if (showWarning) {
            mFireWarningShow = true;
            GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.warning_showing_levels), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFireWarningShow = false;
                }
            });
        }
    }
    protected abstract void fire();

    @Override
    public boolean handleBack() {
        // Returns true to consume the back press only when there are pending changes. In that case
        // the user must confirm before the session is cancelled. Otherwise back proceeds normally.
        boolean returnValue = false;

        if (BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(
                            getActivity(),
                            getString(R.string.timeclock_event_editor_cancel_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    BuilderManager.getInstance()
                                            .cancelSession();
                                    goBackToPreviousScreen();
                                }
                            },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // do nothing
                                }
                            });

            returnValue = true;
        }

        return returnValue;
    }

    /**
     * A configuration change such as rotation keeps the session alive, so the recreated fragment
     * can resume it. Only a real destroy cancels it and, on a tablet, tells the activity that
     * editing is done.
     */
    @Override
    public void onDestroy() {

        // only clear the DO if we are not changing orientations
        // otherwise everything would seem to reset
        if (!getActivity().isChangingConfigurations()) {
            // cancel and release the session, unless its changes are pending: on a tablet the
            // exit dialog that asks to save them settles the session
            if (!GUIGlobalSettings.isTablet() || !BuilderManager.getInstance().areTherePendingChanges())
                BuilderManager.getInstance().cancelSession();

            // only notify the dradalor tablet, if we aren't in the middle of
            // changing orientations
            if (GUIGlobalSettings.isTablet()) {
                ((GUITablet) getActivity()).notifyDoneEditing();
            }
        }

        // The analytics session is stopped on every destroy, matching the start in
        // onActivityCreated.
        GUIHelper.stopFlurrySession(getActivity());
        super.onDestroy();
    }

    /**
     * return the kind of editing this fragment does, used for analytics
     */
    protected abstract String getEditType();
}
