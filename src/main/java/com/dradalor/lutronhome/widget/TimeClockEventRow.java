/*
 * Shows one time clock event as a list row: the event's name, its days or dates with its time, and
 * an on/off switch. On HWQS systems the parent time clock's name is added, and on RADIORA2 systems
 * the modes are shown. init fills the row and can be called again on the same view, with the
 * layout inflated only once. Toggling the switch sends an enable or disable command. Time clock
 * updates for the same event number set the switch on the main thread, with fromUser cleared so
 * that no command is sent back. Registration for updates is tied to window attach and detach, and
 * is also done in init.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhomeplus.R;

public class TimeClockEventRow extends LinearLayout implements TimeclockUpdateReceiver {

    /**
     * Time clock event
     */
    protected TimeClockEvent mEvent;

    /**
     * Keeps a second init call on the same view from inflating the layout again.
     */
    private boolean inflated = false;

    private Switch mEnableDisableSwitch;
    /**
     * False only while an incoming update sets the switch, so the change listener skips sending a
     * command.
     */
    private boolean fromUser = true;

    /**
     * The constructor only creates an empty layout; nothing is shown until init is called.
     */
    public TimeClockEventRow(Context context) {
        super(context);
    }

    /**
     * Initialize the row
     * 
     * @param timeClockEvent
     *            - time clock event for this row
     */
    public void init(TimeClockEvent timeClockEvent) {
        mEvent = timeClockEvent;
        // mEvent is assigned before this check, so a null event leaves the row empty, unregistered
        // by init, and makes getIntegrationId return null.
        if (mEvent == null) {
            return;
        }

        if (!inflated) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_timeclock_event_row, this);
            inflated = true;
        }

        // Lets code holding the view read the event back with getTag().
        this.setTag(mEvent);

        // area
        TextView area = (TextView) findViewById(R.id.timeclock_area_txt);
        area.setText(mEvent.getName());

        String timeClockName = "";

        // If no system is loaded, this default stays in place, so no time clock name is appended.
        SystemType currentSystemType = SystemType.RADIORA2;
        try {
            currentSystemType = SystemManager.getInstance().getDefaultSystem().getSystemType();
        } catch (SystemNotLoadedException e2) {
            e2.printStackTrace();
        }

        // if hwqs , show timeClockName
        if (currentSystemType == SystemType.HWQS) {
            // The leading newline puts the clock name on its own line below the text from
            // getExtrasText, for example "A | B" followed by a new line with the name.
            timeClockName = "\n" + mEvent.getParentTimeClock().getName();
        }

        // days/times
        TextView daysTimes = (TextView) findViewById(R.id.timeclock_days_time_txt);
        daysTimes.setText(getExtrasText() + timeClockName);

        // modes
        try {
            // The system is looked up again here; if it is not loaded, both branches are skipped
            // and the modes view keeps its inflated state.
            if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.RADIORA2) {
                TextView modes = (TextView) findViewById(R.id.timeclock_modes_txt);
                modes.setText(mEvent.getModesString());
            }
            else {
                View modes = findViewById(R.id.timeclock_modes_txt);
                modes.setVisibility(View.GONE);
            }
        } catch (SystemNotLoadedException e1) {
            e1.printStackTrace();
        }

        mEnableDisableSwitch = (Switch) findViewById(R.id.timeclock_event_enable_disable);
        // The switch is shown only when tweaking is allowed. Its state and listener are set only
        // when the builder is also supported.
        final boolean enableSwitch = TimeclockHelper.isCurrentTimeclockTweakingAllowed();
        GUIHelper.setVisibility(mEnableDisableSwitch, enableSwitch);
        if (enableSwitch && CompatibilityManager.isTimeclockBuilderSupported()) {
            // The checked state is set before this call attaches the listener, so showing the
            // current state sends no command.
            mEnableDisableSwitch.setChecked(mEvent.isEnabled());

            mEnableDisableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (fromUser) {
                        // isChecked true asks for the event to be enabled, false for it to be
                        // disabled.
                        TimeclockHelper.sendCommandToEnableEvent(mEvent, isChecked);
                    }
                }
            });
        }

        TelnetManager.getInstance().addTimeClockUpdateReceiver(this);

    }

    /**
     * Gets the text that shows the days and times for the event
     * 
     * @return dayTimeText
     */
    protected String getExtrasText() {
        // Any event that is neither weekly nor holiday gets an empty string.
        String dayTimeText = "";
        if (mEvent instanceof WeeklyTimeClockEvent) {
            WeeklyTimeClockEvent weeklyEvent = (WeeklyTimeClockEvent) mEvent;
            // Weekly events join the day list and the display time with " | ".
            dayTimeText = GUIHelper.daysListString(weeklyEvent.getDays(), false) + " | "
                    + weeklyEvent.getTimeForDisplay(false);
        }
        else if (mEvent instanceof HolidayTimeClockEvent) {
            HolidayTimeClockEvent holidayEvent = (HolidayTimeClockEvent) mEvent;
            // Holiday events use the same " | " layout, with dates in place of days.
            dayTimeText = holidayEvent.getDatesString() + " | " + holidayEvent.getTimeForDisplay(false);
        }
        return dayTimeText;
    }

    /**
     * Mode updates do not change this row.
     */
    @Override
    public void timeclockModeReceived(String mode) {
    }

    @Override
    public Integer getIntegrationId() {
        // Updates are matched by the parent time clock's integration ID; a row without an event
        // matches none.
        return (mEvent != null) ? mEvent.getParentTimeClock().getIntegrationId() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching the row to a window registers it again for time clock updates.
        TelnetManager.getInstance().addTimeClockUpdateReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the row from its window removes it from the update receivers.
        TelnetManager.getInstance().removeTimeClockUpdateReceiver(this);
    }

    @Override
    public void timeclockEventEnabledUpdateReceived(int eventNumber, int eventState) {
        // Only updates whose event number matches this row's event are handled.
        if (mEvent != null && mEvent.getEventNumber() == eventNumber) {
            // Only a state of 1 means enabled; 0 or any other value unchecks the switch.
            final boolean state = (eventState == 1);
            // Switch changes have to be made on the main thread, so the update is posted to the
            // main looper instead of running on the calling thread.
            final Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (mEnableDisableSwitch != null) {
                        // setChecked calls the change listener at once when the state changes, so
                        // fromUser is cleared around it to stop the update from being sent back as
                        // a command.
                        fromUser = false;
                        mEnableDisableSwitch.setChecked(state);
                        fromUser = true;
                    }
                }
            });
        }
    }
}
