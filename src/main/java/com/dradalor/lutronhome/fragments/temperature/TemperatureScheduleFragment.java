/*
 * Shows the schedule screen for the selected HVAC and lets the user edit its schedules inside a
 * shared editing session held by ScheduleEditManager. The session map is seeded once from the
 * HVAC's schedules. onCreateView then builds one row per enabled schedule, with buttons that open
 * event settings or a day-picking dialog, and chooses among the away, hold, disabled and invalid
 * panels from the current state. HVAC updates reach hvacUpdateReceived, which posts them to
 * mHVACUpdateHandler; its handleMsg calls updateHVACSettings, which feeds the helper and reselects
 * the panel. The fragment registers for updates in onCreateView and unregisters in onDestroyView.
 * mScheduleUpdateMap lets dialog edits and session reloads rewrite each row's days label.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;

public class TemperatureScheduleFragment extends DradalorFragment implements HvacScheduleUi, HVACUpdateReceiver, TemperatureUI {
    /**
     * The four status tables are shown one at a time by updateScheduleScreen, except that the away
     * table stays as it is outside away mode.
     */
    private TableLayout mScheduleAwayDisplay;
    private TableLayout mScheduleHoldDisplay;
    private TableLayout mScheduleDisabledDisplay;
    private TableLayout mScheduleInvalidDisplay;
    private View mContentView;
    //Days text views keyed by schedule number, to change later
    private final HashMap<Integer, TextView> mScheduleUpdateMap = new HashMap<Integer, TextView>();

    /**
     * Created in onCreateView, so every method that uses it needs the view to have been created
     * first; it carries the HVAC model, its state and the on/off schedule buttons.
     */
    private HVACHelper mHVACHelper;
    /**
     * Reassigned for each row, so after onCreateView it points only at the last row's label;
     * mScheduleUpdateMap keeps all of them.
     */
    private TextView mTvScheduleDays = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map lives in a singleton, so an existing session, such as one kept while the event
        // settings fragment was on top, is reused rather than reset.
        if (ScheduleEditManager.getInstance().getScheduleMap() == null) {
            ScheduleEditManager.getInstance().initializeScheduleMap(((HVAC) GUIManager.getInstance().getSelectedSchedule()).getSchedules());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_temperature_schedule, null);
        this.mContentView = view;

        setHasOptionsMenu(true);

        // The helper must be initialized with the HVAC before its buttons and away view are wired
        // below.
        this.mHVACHelper = new HVACHelper(this);
        this.mHVACHelper.init((HVAC) GUIManager.getInstance().getSelectedSchedule());

        this.mScheduleAwayDisplay = (TableLayout) view.findViewById(R.id.temp_schedule_away);
        this.mScheduleHoldDisplay = (TableLayout) view.findViewById(R.id.temp_schedule_hold);
        this.mScheduleDisabledDisplay = (TableLayout) view.findViewById(R.id.temp_schedule_disabled);
        this.mScheduleInvalidDisplay = (TableLayout) view.findViewById(R.id.temp_schedule_invalid);

        // This is only the initial state; updateScheduleScreen below reselects the visible panel.
        this.mScheduleHoldDisplay.setVisibility(View.VISIBLE);

        mHVACHelper.scheduleOnButton = (Button) view.findViewById(R.id.temp_schedule_on_button);
        mHVACHelper.scheduleOffButton = (Button) view.findViewById(R.id.temp_schedule_off_button);

        mHVACHelper.initHVACAwayView(this.getActivity(), mScheduleAwayDisplay.findViewById(R.id.view_schedule_hvac_away_container));

        // The buttons are configured before updateScheduleScreen, which calls
        // updateScheduleButtons in the non-away branch.
        mHVACHelper.configureScheduleButtons();

        updateScheduleScreen();

        TableLayout scheduleTable = (TableLayout) view.findViewById(R.id.ScheduleView);
        //Add a row for each enabled schedule in the editing session
        if (mHVACHelper.getHVAC().isScheduleVisible()) {
            // Rows follow the iteration order of the session map's values, and disabled schedules
            // get no row and no map entry.
            for (final HVACSchedule ts : ScheduleEditManager.getInstance().getScheduleMap().values()) {
                if (ts.isScheduleEnabled()) {
                    //New schedule layout
                    View sched_blank_row = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
                    View sched_blank_bottom1 = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
                    View sched_blank_bottom2 = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
                    View sched_row = inflater.inflate(R.layout.layout_temperature_schedule_row, null);

                    LinearLayout sched_info = (LinearLayout) sched_row.findViewById(R.id.temp_schedule_info_box);
                    mTvScheduleDays = (TextView) sched_info.findViewById(R.id.temp_days_text);
                    TextView sched_name = (TextView) sched_info.findViewById(R.id.temp_schedule_name);
                    // The localized "schedule" string carries a $SCHEDULE_DATA$ placeholder that
                    // is replaced with the schedule name.
                    sched_name.setText(getString(R.string.schedule).replace("$SCHEDULE_DATA$", ts.getName()));

                    mTvScheduleDays.setText(GUIHelper.daysListString(ts.getDays(), false));
                    // Keyed by schedule number, so two schedules with the same number would leave
                    // only the later label reachable.
                    mScheduleUpdateMap.put(ts.getScheduleNumber(), mTvScheduleDays);

                    Button sched_editButton = (Button) sched_info.findViewById(R.id.temp_schedule_edit_settings_button);
                    sched_editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TemperatureEventSettingsFragment schedule_event = new TemperatureEventSettingsFragment();
                            Bundle args = new Bundle();
                            // The target fragment reads the schedule number under the
                            // "schedule_number" key; adding to the back stack lets Back return
                            // here with the session map intact.
                            args.putInt("schedule_number", ts.getScheduleNumber());
                            schedule_event.setArguments(args);
                            FragmentTransaction ft = TemperatureScheduleFragment.this.getFragmentManager().beginTransaction();
                            ft.replace(R.id.temperature_frame, schedule_event);
                            ft.addToBackStack(null);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                        }
                    });

                    Button sched_editdays_button = (Button) sched_info.findViewById(R.id.temp_schedule_edit_days_button);
                    // The tag carries the schedule number that mOnEditDaysClickListener reads back
                    // to find the schedule in the session.
                    sched_editdays_button.setTag(ts.getScheduleNumber());
                    sched_editdays_button.setOnClickListener(mOnEditDaysClickListener);
                    // If the HVAC is not editable or HVAC tweaking is off, the row becomes
                    // read-only: the settings button is relabeled to view and the days button is
                    // disabled.
                    if (!mHVACHelper.getHVAC().isScheduleEditable() || !SystemManager.getInstance().isHVACTweakableEnabled()) {
                        sched_editButton.setText(getString(R.string.view_settings));
                        sched_editdays_button.setEnabled(false);
                    }

                    // This is an identity comparison against the HVAC's own list while ts comes
                    // from the session map, so the spacer is skipped only when the map holds that
                    // same first object.
                    if (ts != mHVACHelper.getHVAC().getSchedules().get(0)) {
                        scheduleTable.addView(sched_blank_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                    scheduleTable.addView(sched_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // For the HVAC's last schedule, two spacers are inserted at indexes 0 and 1,
                    // at the top of the table. For example, rows [A, spacer, B] become [blank,
                    // blank, A, spacer, B].
                    if (ts == mHVACHelper.getHVAC().getSchedules().get(mHVACHelper.getHVAC().getSchedules().size() - 1)) {
                        scheduleTable.addView(sched_blank_bottom1, 0, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        scheduleTable.addView(sched_blank_bottom2, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }

        // The registration is paired with removeHVACUpdateReceiver in onDestroyView.
        TelnetManager.getInstance().addHVACUpdateReceiver(TemperatureScheduleFragment.this);
        // The mode query's reply comes back through hvacUpdateReceived and updates the panels.
        ScheduleHelper.queryScheduleMode(mHVACHelper.getHVAC().getIntegrationId());

        return view;
    }

    /**
     * Edit days listener.  Assigned to each edit day button, to bring up a dialog
     * to allow the user to select days.
     * <p>
     * The dialog edits a copy of the schedule.  When the user hits okay, the
     * copy's days are applied to the schedule, and any of those days are removed
     * from the other schedules currently in the editing session.
     */
    private View.OnClickListener mOnEditDaysClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Get schedule
            final HVACSchedule active_schedule = ScheduleEditManager.getInstance().getScheduleMap().get(((Integer) v.getTag()).intValue());
            // The popup edits only this copy, so dismissing it without OK leaves the session
            // schedule unchanged.
            final HVACSchedule backupCopy_schedule = new HVACSchedule(active_schedule);

            // The supplied listener is the OK action: it copies the chosen days back, relabels the
            // row, then strips those days from every other schedule in the session.
            GUIHelper.makeDayRepeatPopup(TemperatureScheduleFragment.this.getActivity(), backupCopy_schedule, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //on okay, update days
                    active_schedule.setDays(backupCopy_schedule.getDays());
                    //Apply changes to UI for displaying the altered days
                    mScheduleUpdateMap.get(active_schedule.getScheduleNumber()).setText(GUIHelper.daysListString(active_schedule.getDays(), false));
                    //Disable overlaps that were picked
                    for (HVACSchedule otherSchedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
                        //don't disable itself ;)
                        if (otherSchedule.getScheduleNumber() != active_schedule.getScheduleNumber()) {
                            // Despite the names, activeDays holds the other schedule's days and
                            // backupDays holds the edited schedule's days. Index i maps to the
                            // i-th DAYS_OF_THE_WEEK value. For example, if the edited schedule now
                            // has Mon and Tue and another has Tue and Wed, Tue is removed and the
                            // other keeps Wed.
                            boolean[] activeDays = otherSchedule.getSelectedDays();
                            boolean[] backupDays = active_schedule.getSelectedDays();
                            //disable any days that were picked
                            boolean foundMatch = false;
                            // The loop assumes both arrays hold at least seven entries, one per
                            // weekday.
                            for (int i = 0; i < 7; ++i) {
                                if (activeDays[i] && backupDays[i]) {
                                    foundMatch = true;
                                    otherSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
                                }
                            }
                            //update UI if we found a matching day
                            if (foundMatch) {
                                // Every label is refreshed, once for each other schedule that lost
                                // a day.
                                updateScheduleDays();
                            }
                        }
                    }

                }

            });
        }
    };

    /**
     * Refreshes the days text of every displayed schedule entry.
     */
    private void updateScheduleDays() {
        // Schedules without a row (disabled ones, or all of them when schedules are hidden) have
        // no label and are skipped.
        for (HVACSchedule ts : ScheduleEditManager.getInstance().getScheduleMap().values()) {
            TextView daysText = mScheduleUpdateMap.get(ts.getScheduleNumber());
            if (daysText != null) {
                daysText.setText(GUIHelper.daysListString(ts.getDays(), false));
            }
        }
    }

    private void updateScheduleScreen() {
        // Away mode takes precedence over the schedule mode, and in that branch the schedule
        // buttons are not refreshed.
        if (mHVACHelper.getState().getSystemMode() == HVACState.HVACSystemMode.AWAY.getValue()) {
            mScheduleAwayDisplay.setVisibility(View.VISIBLE);
            mScheduleHoldDisplay.setVisibility(View.GONE);
            mScheduleInvalidDisplay.setVisibility(View.GONE);
            mScheduleDisabledDisplay.setVisibility(View.GONE);
        } else {
            mHVACHelper.updateScheduleButtons();
            // Mode 0 shows the disabled panel, modes 1 to 3 show the hold panel, and any other
            // value shows the invalid panel.
            switch (mHVACHelper.getState().getScheduleMode()) {
                case 0:
                    mScheduleHoldDisplay.setVisibility(View.GONE);
                    mScheduleInvalidDisplay.setVisibility(View.GONE);
                    mScheduleDisabledDisplay.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                case 3:
                    mScheduleHoldDisplay.setVisibility(View.VISIBLE);
                    mScheduleInvalidDisplay.setVisibility(View.GONE);
                    mScheduleDisabledDisplay.setVisibility(View.GONE);
                    break;
                default:
                    mScheduleHoldDisplay.setVisibility(View.GONE);
                    mScheduleInvalidDisplay.setVisibility(View.VISIBLE);
                    mScheduleDisabledDisplay.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header needs the activity's action bar and casts the activity to GUITemperature, so
        // it is set up only once the activity exists.
        setupHeader();
    }

    @Override
    public void setupHeader() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.schedule_button);
        }

        ((GUITemperature) getActivity()).setupHeaderForMode(
                GUITemperature.HvacUiMode.Schedule,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Saves the session with this fragment as the HvacScheduleUi. The dialog
                        // listener reloads the map from the HVAC's current schedules and refreshes
                        // the labels, discarding unsaved edits.
                        ScheduleEditManager.getInstance().saveSession(
                                TemperatureScheduleFragment.this,
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        ScheduleEditManager.getInstance()
                                                .initializeScheduleMap(((HVAC) GUIManager
                                                        .getInstance()
                                                        .getSelectedSchedule())
                                                        .getSchedules());
                                        updateScheduleDays();
                                    }

                                });

                        // Returning false leaves the menu click unconsumed by this listener.
                        return false;
                    }
                });
    }

    @Override
    public void updatePostEdit() {
        // This is the HvacScheduleUi callback after an edit; it returns to the previous back-stack
        // entry.
        getFragmentManager().popBackStack();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public int integrationID() {
        return this.mHVACHelper.getHVAC().getIntegrationId();
    }

    @Override
    public void hvacUpdateReceived(HVACState update) {
        // Message.obtain takes a message from the shared pool rather than allocating one, and the
        // state rides in obj for handleMsg to cast back.
        Message msg = Message.obtain();
        msg.obj = update;
        mHVACUpdateHandler.sendMessage(msg);
    }

    private void updateHVACSettings(HVACState update) {
        mHVACHelper.temperatureUpdate(update);
        updateScheduleScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops updates from reaching this fragment after its views are gone.
        TelnetManager.getInstance().removeHVACUpdateReceiver(TemperatureScheduleFragment.this);
    }

    private static class HVACUpdateHandler extends DradalorHandler<TemperatureScheduleFragment> {

        public HVACUpdateHandler(TemperatureScheduleFragment target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            // The message object must be the HVACState set in hvacUpdateReceived, or the cast
            // fails.
            getTarget().updateHVACSettings((HVACState) msg.obj);
        }
    }

    private final Handler mHVACUpdateHandler = new HVACUpdateHandler(this);

    @Override
    public void updateScreen() {
        // The button refresh is posted to the UI thread, so getActivity must not be null when this
        // is called.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mHVACHelper.updateScheduleButtons();
            }
        });
    }


    @Override
    public Object getContainer() {
        // Returns this fragment itself as the container.
        return this;
    }
}
