/*
 * Edits a single timeclock event taken from BuilderManager's current event, either a weekly event
 * that repeats on days or a holiday event tied to dates. onCreateView inflates the layout once and
 * calls initUI to bind the rows, tabs, spinners and pickers and to attach their click handlers.
 * loadDomainObject then fills those views from the event, hides rows that do not apply, and ends
 * with configureEditMode to enable or disable the controls. Listeners write edits straight into
 * the event object, through either the mTimeClockEvent field or BuilderManager's current event,
 * and fire() sends the event or its action.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.FireHelper;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.NameInputFilter;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.fragments.EditorFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * This is the editor for timeclock events. Used for 'Special Events' and 'Weekly Events'.
 */
public class TimeclockEventEditorFragment extends EditorFragment {

    /**
     * The event being edited, read once in onCreateView; if it is null there, initUI is skipped
     * and loadDomainObject throws before touching any view field.
     */
    private TimeClockEvent mTimeClockEvent;

    /**
     * All of the UI elements.
     */
    private View mRepeatRow, mDatesRow, mModesRow;
    private View mModesSeparator;
    private TextView mRepeatText, mDatesText, mModesText;
    private TabHost mTimeSelectorTabHost;
    private TimePicker mFixedTimePicker;
    private Spinner mAstronomicBeforeAtAfterSpinner, mAstronomicSunriseSunsetSpinner;
    private NumberPicker mAstronomicHoursPicker, mAstronomicMinutesPicker;
    /**
     * Tags identify tabs in onTabChanged; the fixed tab is added first (index 0) and the
     * astronomic tab second (index 1), and those indices are relied on in loadDomainObject, the
     * spinner listeners and configureEditMode.
     */
    private final String FIXED_TAB_TAG = "fixed_time_tab";
    private final String ASTRONOMIC_TAB_TAG = "astronomic_time_tab";

    @Override
    protected void configureHeaderAndFooter() {
        // Reads the name from BuilderManager's current event rather than mTimeClockEvent, so the
        // header can be set whether or not onCreateView has run yet.
        setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());

        // The banner is looked up in the host activity, not in this fragment's view, and is null
        // when that activity layout has no such view, hence the check.
        ImageView headerBanner = (ImageView)getActivity().findViewById(R.id.schedules_web);
        if(headerBanner != null) {
            GUIHelper.setHeaderBackground(headerBanner, "shades_header.svg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content view is kept across calls, so the layout is inflated and initUI runs only
        // once; returning from the dates or zones screens reuses the same views and event
        // reference.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_timeclock_event_editor_fragment, container, false);
            mTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();

            if (mTimeClockEvent != null) {
                initUI();
            }
        }

        return mContentView;
    }

    @Override
    protected void loadDomainObject() throws NullProgrammableObjectException {
        // This check comes first because every view field below is set only by initUI, which
        // onCreateView skips for a null event.
        if (mTimeClockEvent == null) {
            throw new NullProgrammableObjectException();
        }

        try {
            // On HWQS systems the modes row and its separator are hidden; if the system is not
            // loaded the exception is printed and both stay visible.
            if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.HWQS) {
                // hide modes
                mModesRow.setVisibility(View.GONE);

                // hide the separator below the modes row as well
                mModesSeparator.setVisibility(View.GONE);
            }
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }


        // Stays null when the project is not loaded, which hides all four zone rows below.
        Area rootArea = null;
        try {
            rootArea = Project.getInstance().getRootArea();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        if (mTimeClockEvent != null) {
            mLabelText.setText(mTimeClockEvent.getName());

            // Weekly events show their repeat days and hide the dates row; holiday events show
            // their dates and hide the repeat row; any other subtype leaves both rows visible.
            if( this.mTimeClockEvent instanceof WeeklyTimeClockEvent ) {
                mRepeatText.setText(GUIHelper.daysListString(((WeeklyTimeClockEvent) mTimeClockEvent).getDays(), false));
                mDatesRow.setVisibility(View.GONE);
            } else if(this.mTimeClockEvent instanceof HolidayTimeClockEvent) {
                mDatesText.setText(((HolidayTimeClockEvent)mTimeClockEvent).getDatesString());
                mRepeatRow.setVisibility(View.GONE);
            }

            // Read once and used for every zone-row decision below; configureEditMode checks the
            // same helper again at the end.
            boolean canTweak = TimeclockHelper.isCurrentTimeclockTweakingAllowed();
            mModesText.setText(this.mTimeClockEvent.getModesString());

            // Set the light text, or hide it
            if(rootArea == null || !rootArea.hasLights() || (!canTweak && mTimeClockEvent.getNumberOfLights() <= 0)) {
                // A zone row is hidden when the root area is unknown, has no zones of that kind,
                // or tweaking is not allowed and the event has none; for example, with tweaking
                // off and 3 lights the row stays and reads "3 " plus the added string, but with 0
                // lights it is hidden.
                GUIHelper.hideView(mLightsRow, true);
                GUIHelper.hideView(mLightsSeparator, true);
            } else {
                if (canTweak || mTimeClockEvent.getNumberOfLights() > 0)
                    mLightsText.setText(mTimeClockEvent.getNumberOfLights() + " " + getString(R.string.added));
            }

            // Set the shades text, or hide it
            if(rootArea == null || !rootArea.hasShades() || (!canTweak && mTimeClockEvent.getNumberOfShades() <= 0)) {
                GUIHelper.hideView(mShadesRow, true);
                GUIHelper.hideView(mShadesSeparator, true);
            } else {
                // Shown rows display the count followed by the localized added string, such as "2
                // " then that string; the fans and misc rows below follow the same rule.
                mShadesText.setText(mTimeClockEvent.getNumberOfShades() + " " + getString(R.string.added));
            }
            // Set the fans text, or hide it
            if(rootArea == null || !rootArea.hasFans() || (!canTweak && mTimeClockEvent.getNumberOfFans() <= 0)) {
                GUIHelper.hideView(mFansRow, true);
                GUIHelper.hideView(mFansSeparator, true);
            } else {
                mFansText.setText(mTimeClockEvent.getNumberOfFans() + " " + getString(R.string.added));
            }





            // Set the misc zones text, or hide it
            if(rootArea == null || !rootArea.hasMiscZones() || (!canTweak && mTimeClockEvent.getNumberOfMiscZones() <= 0)) {
                GUIHelper.hideView(mMiscZonesRow, true);
                GUIHelper.hideView(mMiscSeparator, true);
            } else {
                mMiscZonesText.setText(mTimeClockEvent.getNumberOfMiscZones() + " " + getString(R.string.added));
            }


            // Load the time
            if( mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Fixed ) {
                // Set the fixed time tab data and focus it
                changeToFixedTime();
                // The pickers are filled before their change listeners are attached further down,
                // so loading these values does not write back into the event.
                mFixedTimePicker.setCurrentHour(mTimeClockEvent.getHours());
                mFixedTimePicker.setCurrentMinute(mTimeClockEvent.getMinutes());
                mTimeSelectorTabHost.setCurrentTab(0);
            } else {
                // Set the astronomic time tab data and focus it
                setBeforeAtAfterSpinner();
                // Both spinners must be set from the event before changeToAstronomicTime, which
                // reads their positions back into the event; in the other order the spinner
                // defaults would overwrite the stored offset type and sunrise/sunset choice.
                setSunriseSunsetSpinner();
                // The hours picker range is 0 to 8 and the minutes picker 0 to 59, both set in
                // initUI.
                mAstronomicHoursPicker.setValue(mTimeClockEvent.getOffsetHours());
                mAstronomicMinutesPicker.setValue(mTimeClockEvent.getOffsetMinutes());
                changeToAstronomicTime();
                mTimeSelectorTabHost.setCurrentTab(1);
            }

            mFixedTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // These listeners write to BuilderManager's current event rather than the
                    // field; the two are the same object as long as the current event has not
                    // changed since onCreateView.
                    BuilderManager.getInstance().getCurrentTimeClockEvent().setTimeFrom24Hr(hourOfDay, minute);
                }
            });
            mAstronomicHoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    BuilderManager.getInstance().getCurrentTimeClockEvent().setOffsetHours(newVal);
                }
            });
            mAstronomicMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    BuilderManager.getInstance().getCurrentTimeClockEvent().setOffsetMinutes(newVal);
                }
            });

            // After loading, make sure the scroll view is at the top
            mScrollView.pageScroll(View.FOCUS_UP);

            /**
             * Without any actions, zone programming is hidden.
             */
            if (mTimeClockEvent.getActions().size() == 0) {
                // With no actions, zone programming is hidden; otherwise it is hidden only when
                // the programmable preset has a SEQUENCE_GOTO assignment.
                hideZoneProgramming();
            } else {
				/*
				 * If the preset has a goto assignment to a sequence,
				 * zone programming is hidden as well.
				 */
                Preset preset = mTimeClockEvent.getProgrammablePreset();
                // A null preset or null assignment list leaves zone programming shown; the loop
                // stops at the first SEQUENCE_GOTO found.
                if (preset != null) {
                    if (preset.getPresetAssignments() != null) {
                        for (PresetAssignment pa : preset.getPresetAssignments()) {
                            if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_GOTO) {
                                hideZoneProgramming();
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Runs last, so its enabled and visibility states apply on top of everything set above,
        // including the listeners already attached.
        configureEditMode();

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current timeclock's integration id under the key "area_name"; nothing in this
        // class reads it back.
        savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    @Override
    protected void initUI() {
        // The parent's setup runs before this class binds its own views.
        super.initUI();
        mRepeatRow = mContentView.findViewById(R.id.timeclock_event_repeat_layout);
        mDatesRow = mContentView.findViewById(R.id.timeclock_event_dates_layout);
        // This handler is attached regardless of builder support, unlike the label, repeat and
        // modes handlers further down.
        mDatesRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimeclockEventEditorFragment.this.goToAddRemoveDates();
            }
        });
        mModesRow = mContentView.findViewById(R.id.timeclock_event_modes_layout);
        mModesSeparator = mContentView.findViewById(R.id.timeclock_event_modes_separator);
        mRepeatText = (TextView)mContentView.findViewById(R.id.timeclock_event_repeat_value_text);
        mDatesText = (TextView)mContentView.findViewById(R.id.timeclock_event_dates_value_text);
        mModesText = (TextView)mContentView.findViewById(R.id.timeclock_event_modes_value_text);
        mTimeSelectorTabHost = (TabHost)mContentView.findViewById(R.id.time_selector_tabhost);
        mFixedTimePicker = (TimePicker)mContentView.findViewById(R.id.fixed_time_picker);
        // The time picker is left out of its parent's state-saving pass but still saves its own
        // state.
        mFixedTimePicker.setSaveFromParentEnabled(false);
        mFixedTimePicker.setSaveEnabled(true);
        mAstronomicHoursPicker = (NumberPicker)mContentView.findViewById(R.id.astronomic_hours_picker);
        mAstronomicMinutesPicker = (NumberPicker)mContentView.findViewById(R.id.astronomic_minutes_picker);
        mAstronomicBeforeAtAfterSpinner = (Spinner)mContentView.findViewById(R.id.before_at_after_spinner);
        mAstronomicBeforeAtAfterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The offset type is written only while the astronomic tab (index 1) is showing,
                // so a selection arriving while the fixed tab is current cannot replace Fixed with
                // an astronomic type.
                if( mTimeSelectorTabHost.getCurrentTab() == 1 ) {
                    setAstronomicOffsetTypeFromSpinner(position);
                }
                if( view != null && view.isEnabled() ) {
                    // Position 1 is "At", which disables both offset pickers; Before (0) and After
                    // (2) enable them. This runs only when the selected item view exists and is
                    // enabled.
                    mAstronomicHoursPicker.setEnabled(position != 1); //On index 1 is "At"
                    mAstronomicMinutesPicker.setEnabled(position != 1); //On index 1 is "At"
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        mAstronomicSunriseSunsetSpinner = (Spinner)mContentView.findViewById(R.id.sunrise_sunset_spinner);
        mAstronomicSunriseSunsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same tab guard as above, so sunrise/sunset is written only on the astronomic
                // tab.
                if( mTimeSelectorTabHost.getCurrentTab() == 1 ) {
                    setAstronomicEventFromSpinner(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // setup() must be called before addTab on a TabHost obtained with findViewById.
        mTimeSelectorTabHost.setup();
        TabHost.TabSpec spec = mTimeSelectorTabHost.newTabSpec(FIXED_TAB_TAG);
        spec.setContent(R.id.fixed_timeclock_tab);
        spec.setIndicator(getString(R.string.fixed_time));
        mTimeSelectorTabHost.addTab(spec);

        spec = mTimeSelectorTabHost.newTabSpec(ASTRONOMIC_TAB_TAG);
        spec.setContent(R.id.astronomic_timeclock_tab);
        spec.setIndicator(getText(R.string.astronomic_time));
        mTimeSelectorTabHost.addTab(spec);

        mTimeSelectorTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Switching tabs rewrites the event at once: the fixed tab sets Fixed, and the
                // astronomic tab reapplies both spinner positions, e.g. Sunset/After makes the
                // event After Sunset. Hours and minutes are left as they are.
                if( tabId.equals(FIXED_TAB_TAG) ) {
                    changeToFixedTime();
                } else if( tabId.equals(ASTRONOMIC_TAB_TAG) ) {
                    changeToAstronomicTime();
                }
            }
        });

        // An astronomic offset spans 0 to 8 hours and 0 to 59 minutes.
        mAstronomicHoursPicker.setMaxValue(8);
        mAstronomicHoursPicker.setMinValue(0);
        mAstronomicMinutesPicker.setMaxValue(59);
        mAstronomicMinutesPicker.setMinValue(0);
        mAstronomicMinutesPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits with a leading zero: 5 shows as "05", 30 stays "30".
                String tmpStr = Integer.toString(value);
                if (tmpStr.length() == 1) {
                    tmpStr = "0" + tmpStr;
                }
                return tmpStr;
            }
        });

        /*
         * Block focus on the pickers' children so the soft keyboard does
         * not appear on them.
         */
        mFixedTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mAstronomicHoursPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mAstronomicMinutesPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // With builder support, the label, repeat and modes rows get edit handlers; without it,
        // their chevrons and the dates row chevron are hidden and no handlers are attached to
        // those three rows.
        if (CompatibilityManager.isTimeclockBuilderSupported()) {
            mLabelRow.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.name_label));

                    //  Set an EditText view to get user input
                    final EditText input = new EditText(getActivity());
                    input.setText(mTimeClockEvent.getName());
                    // Names are capped at 50 characters and also pass through NameInputFilter.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), new NameInputFilter()});

                    alert.setView(input);

                    alert.setPositiveButton(R.string.OKButton,
                            new DialogInterface.OnClickListener() {
                                @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                    String name = input.getText().toString();
                                    // On a failed check the name is not applied; the listener
                                    // handed to the helper re-clicks the label row, which builds a
                                    // fresh dialog prefilled from the event's unchanged name.
                                    if (!TimeclockHelper.validateTimeClockEventName(getActivity(), name, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            TimeclockEventEditorFragment.this.mLabelRow.callOnClick();
                                        }
                                    })) return;
                                // The event is updated first, and the label text is then read back
                                // from it.
                                mTimeClockEvent.setName(name);
                                    mLabelText.setText(mTimeClockEvent.getName());
                            }
                        });

                    alert.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            });
                    alert.show();
                }
            });

            /*
            * Allow users to set what days this happens.
            */
            mRepeatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup edits a copy made with the copy constructor, so the event's days
                    // change only when the popup's confirm listener applies them.
                    final WeeklyTimeClockEvent timeClockEventCopy = new WeeklyTimeClockEvent( (WeeklyTimeClockEvent)TimeclockEventEditorFragment.this.mTimeClockEvent); // Make copy so we
                    // can discard
                    // changes.
                    GUIHelper.makeDayRepeatPopup(getActivity(), timeClockEventCopy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /*
                            * Only apply the copied days while tweaking the
                            * timeclock is still allowed.
                            */
                            if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                            ((WeeklyTimeClockEvent)TimeclockEventEditorFragment.this.mTimeClockEvent).setDays(timeClockEventCopy.getDays());
                                // Days are copied back only if tweaking is still allowed when the
                                // popup is confirmed; otherwise the copy is discarded.
                                mRepeatText.setText(GUIHelper.daysListString(((WeeklyTimeClockEvent)TimeclockEventEditorFragment.this.mTimeClockEvent).getDays(), false));
                            }
                        }
                     });
                }
            });

            /*
            * Allow users to set what modes this happens in.
            */
            mModesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.select_modes);
                    builder.setCancelable(false);
                    // Suspend modes are excluded, and modeNames is built in the same order, so the
                    // click index "which" maps straight back into this list.
                    final List<TimeclockMode> modes = BuilderManager.getInstance().getCurrentTimeClock().getModesWithoutSuspend();
                    String[] modeNames = new String[modes.size()];
                    for (int i = 0; i < modeNames.length; i++) {
                        modeNames[i] = modes.get(i).getName();
                    }
                    builder.setMultiChoiceItems(modeNames, TimeclockEventEditorFragment.this.mTimeClockEvent.getSelectedModes(),
                            new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Each toggle changes the event's modes immediately; OK only refreshes
                            // the summary text, and Cancel does not undo the toggles.
                            TimeclockMode mode = modes.get(which);
                            if (isChecked) {
                                    TimeclockEventEditorFragment.this.mTimeClockEvent.addMode(mode);
                            } else if (TimeclockEventEditorFragment.this.mTimeClockEvent.getModes().size() > 1) {
                                // A mode is removed only while more than one remains; unchecking
                                // the last one re-checks its list item, so with modes {A}
                                // unchecking A leaves the event at {A}.
                                TimeclockEventEditorFragment.this.mTimeClockEvent.removeMode(mode);
                            } else {
                                /*
                                * Prevent unchecking the last mode.
                                */
                                ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.OKButton,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                                mModesText.setText(TimeclockEventEditorFragment.this.mTimeClockEvent.getModesString());
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    AlertDialog d = builder.create();
                    // The list view exists once the dialog is created, so it can be disabled
                    // before show() when tweaking is not allowed, blocking any toggle.
                    d.getListView().setEnabled(TimeclockHelper.isCurrentTimeclockTweakingAllowed());
                    d.show();
                }
            });
        } else
        {
            // Without builder support the chevrons are hidden so these rows do not look editable.
            mLabelRow.findViewById(R.id.label_row_chevron).setVisibility(View.GONE);
            mRepeatRow.findViewById(R.id.timeclock_event_repeat_row_chevron).setVisibility(View.GONE);
            mDatesRow.findViewById(R.id.timeclock_event_dates_row_chevron).setVisibility(View.GONE);
            mModesRow.findViewById(R.id.timeclock_event_modes_row_chevron).setVisibility(View.GONE);
        }
    }

    @Override
    protected String getEditType() {
        // A fixed label identifying this kind of editing.
        return "Timeclock event editing";
    }

    /**
     * Overrides the parents to go to a layout for adding and removing zones
     * specific for timeclock.
     */
    @Override
    protected void goToAddRemoveZones() {
        // Set the current area to root area
        Area rootArea = null;
        // The root area becomes the current area before the zone screen opens; if the project is
        // not loaded the exception is printed, the current area is unchanged, and the screen still
        // opens.
        try {
            rootArea = Project.getInstance().getRootArea();
            BuilderManager.getInstance().setCurrentArea(rootArea);
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        // The zone editor replaces this fragment in the host container and is added to the back
        // stack, so back returns here and onCreateView reuses the kept content view.
        EditorAddRemoveZonesFragment addRemoveZonesFragment = new TimeclockEventEditorAddRemoveZonesFragment();
        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(uiHost.getFragmentContainerID(), addRemoveZonesFragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private void goToAddRemoveDates(){
        // Same transaction pattern as goToAddRemoveZones, opening the dates editor instead.
        TimeclockEventEditorAddRemoveDatesFragment addRemoveDatesFragment = new TimeclockEventEditorAddRemoveDatesFragment();
        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(uiHost.getFragmentContainerID(), addRemoveDatesFragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }
    
    /**
     * Only the offset type changes; the hours and minutes already in the event come from the time
     * picker listener.
     */
    private void changeToFixedTime() {
        mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.Fixed);
    }
    private void changeToAstronomicTime() {
        // Reapplies both spinner positions to the event: sunrise/sunset first, then
        // before/at/after.
        setAstronomicEventFromSpinner(mAstronomicSunriseSunsetSpinner.getSelectedItemPosition());
        setAstronomicOffsetTypeFromSpinner(mAstronomicBeforeAtAfterSpinner.getSelectedItemPosition());
    }

    /**
     * Maps the event to spinner positions: Before is 0, At is 1, and any other type selects 2
     * (After).
     */
    private void setBeforeAtAfterSpinner() {
        if( mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Before ) {
            mAstronomicBeforeAtAfterSpinner.setSelection(0);
        } else if( mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.At ) {
            mAstronomicBeforeAtAfterSpinner.setSelection(1);
        } else {
            mAstronomicBeforeAtAfterSpinner.setSelection(2);
        }
    }

    /**
     * Sunrise is 0 and Sunset is 1; any other value leaves the spinner's current selection
     * unchanged.
     */
    private void setSunriseSunsetSpinner() {
        if( mTimeClockEvent.getVariableEvent() == DradalorConstant.VariableEvent.Sunrise ) {
            mAstronomicSunriseSunsetSpinner.setSelection(0);
        } else if( mTimeClockEvent.getVariableEvent() == DradalorConstant.VariableEvent.Sunset ) {
            mAstronomicSunriseSunsetSpinner.setSelection(1);
        }
    }

    /**
     * The reverse of setBeforeAtAfterSpinner: 0 is Before, 1 is At, and any other position is
     * After.
     */
    private void setAstronomicOffsetTypeFromSpinner(int offsetPosition) {
        if( offsetPosition == 0 ) {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.Before);
        } else if( offsetPosition == 1 ) {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.At);
        } else {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.After);
        }
    }

    /**
     * Position 0 is Sunrise; every other position is Sunset.
     */
    private void setAstronomicEventFromSpinner(int eventPosition) {
        if( eventPosition == 0 ) {
            mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunrise);
        } else {
            mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunset);
        }
    }

    /**
     * Enables or disables the editing controls depending on whether
     * tweaking the current timeclock is allowed.
     */
    private void configureEditMode() {
        // A single check drives every control below, so all of them switch between editable and
        // read-only together.
        boolean enabled = TimeclockHelper.isCurrentTimeclockTweakingAllowed();
        mFixedTimePicker.setEnabled(enabled);
        mAstronomicBeforeAtAfterSpinner.setEnabled(enabled);
        mAstronomicSunriseSunsetSpinner.setEnabled(enabled);
        mAstronomicHoursPicker.setEnabled(enabled);
        mAstronomicMinutesPicker.setEnabled(enabled);
        // Indices 0 and 1 are the fixed and astronomic tabs in the order initUI added them.
        mTimeSelectorTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(enabled);
        mTimeSelectorTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(enabled);
        mLabelRow.setEnabled(enabled);
        mLabelRow.findViewById(R.id.label_text).setEnabled(enabled);
        mLabelRow.findViewById(R.id.label_value_text).setEnabled(enabled);
        mShowLevelsRow.setEnabled(enabled);
        mModesRow.setEnabled(enabled);
        mModesRow.findViewById(R.id.timeclock_event_modes_text).setEnabled(enabled);
        mModesRow.findViewById(R.id.timeclock_event_modes_value_text).setEnabled(enabled);
        mRepeatRow.setEnabled(enabled);
        mRepeatRow.findViewById(R.id.timeclock_event_repeat_text).setEnabled(enabled);
        mRepeatRow.findViewById(R.id.timeclock_event_repeat_value_text).setEnabled(enabled);
        mDatesRow.setEnabled(enabled);
        mDatesRow.findViewById(R.id.timeclock_event_dates_text).setEnabled(enabled);
        mDatesRow.findViewById(R.id.timeclock_event_dates_value_text).setEnabled(enabled);
        // The live-edits row and separator are shown only while editing is allowed.
        GUIHelper.setVisibility(mLiveEditsEnableRow, enabled);
        GUIHelper.setVisibility(mLiveEditsSeparator, enabled);

        GUIHelper.setVisibility(mModesRow.findViewById(R.id.timeclock_event_modes_row_chevron), enabled);
        GUIHelper.setVisibility(mRepeatRow.findViewById(R.id.timeclock_event_repeat_row_chevron), enabled);
        GUIHelper.setVisibility(mDatesRow.findViewById(R.id.timeclock_event_dates_row_chevron), enabled);

        // When editing is not allowed, the show-levels text is replaced with the no-edits message.
        if( !enabled ) {
            ((TextView)mShowLevelsRow.findViewById(R.id.show_levels_text)).setText(R.string.no_timeclock_edits);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any change to this preference key cancels the builder session and then finishes the
        // activity; other keys are ignored.
        if(key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            BuilderManager.getInstance().cancelSession();
            finishActivity();
        }
    }

    @Override
    protected void fire() {
        // With pending changes the whole current event is fired; otherwise only its action is
        // fired.
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            FireHelper.fireTimeclockEvent(BuilderManager.getInstance().getCurrentTimeClockEvent());
        }
        else {
            FireHelper.fireTimeclockEventAction(BuilderManager.getInstance().getCurrentTimeClockEvent());
        }
    }

    @Override
    protected void goBackToPreviousScreen() {
        // Pops the top back-stack entry, returning to the screen that opened this editor.
        getFragmentManager().popBackStack();
    }
}
