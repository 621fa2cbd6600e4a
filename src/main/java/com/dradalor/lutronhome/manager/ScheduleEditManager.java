/*
 * Tracks one editing session of HVAC schedules and writes the edits back to the controller.
 * initializeScheduleMap keeps a reference to the live schedule map and puts a per-schedule copy of
 * it into the dirty map, which the UI edits through getScheduleMap. saveSession compares each
 * original schedule and event with its dirty partner by number and builds an ordered list of
 * "#TWEAK" command strings. It then shows a progress dialog and hands the list to
 * ScheduleEditingAsyncTask. That task sends each command, applies each accepted one to the HVAC
 * model by parsing the command string back, and on full success calls cleanUp, so a later session
 * must call initializeScheduleMap again.
 */
package com.dradalor.lutronhome.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Singleton class to handle all Schedule editing operations
 */
public class ScheduleEditManager {

    // Command types constants
    private static final String TWEAK_SCHEDULES_TELNET_COMMAND = ",3,";
    /**
     * Command-type codes placed after ",3," in each tweak string, e.g. a days change is
     * "#TWEAK,<hvac id>,3,9,<schedule>,<days>"; updateBackEnd reads the same code back from field
     * 3 of the split string, so the values here and its switch must stay in step.
     */
    private static final int TWEAK_ENABLE_TELNET_COMMAND = 4;
    private static final int TWEAK_DISABLE_TELNET_COMMAND = 5;
    private static final int TWEAK_COOL_TELNET_COMMAND = 6;
    private static final int TWEAK_HEAT_TELNET_COMMAND = 7;
    private static final int TWEAK_TIME_TELNET_COMMAND = 8;
    private static final int TWEAK_DAYS_TELNET_COMMAND = 9;
    private static final int TWEAK_FINAL_COMMAND = 20;

    // Map holding the original schedule data
    private DradalorSparseArray<HVACSchedule> mOriginalHvacScheduleMap = null;
    // Map holding the dirty schedule data
    private DradalorSparseArray<HVACSchedule> mDirtyHvacScheduleMap = null;

    /**
     * Progress Dialog to show sending tweak progress
     */
    private ProgressDialog mDialog = null;

    /**
     * Private constructor
     */
    private ScheduleEditManager() {}

    /**
     * Returns an instance of this singleton class
     */
    public static ScheduleEditManager getInstance() {
        // The holder class is loaded, and the single instance built, on the first call to this
        // method.
        return SingletonHolder.instance;
    }

    /**
     * Returns the schedule map that is being edited.
     *
     * @return Schedule map used for editing.
     */
    public DradalorSparseArray<HVACSchedule> getScheduleMap() {
        // Null before initializeScheduleMap and after cleanUp; changes made to the schedules
        // returned here are what saveSession and areTherePendingChanges compare against the
        // originals.
        return mDirtyHvacScheduleMap;
    }

    /**
     * Initializes the schedule map here.
     * This must be done whenever a page change occurs
     * to correctly track current editing schedule map.
     *
     * @param hvacScheduleSparseArray
     */
    public void initializeScheduleMap(DradalorSparseArray<HVACSchedule> hvacScheduleSparseArray) {
        // Only the reference is kept, so the caller's schedule objects are the "original" side;
        // saveSession removes days from them directly when it resolves day conflicts.
        mOriginalHvacScheduleMap = hvacScheduleSparseArray;
        // During the switch between pages, the existing schedule map will still be stored.
        if (mDirtyHvacScheduleMap == null) {
            // The dirty map outlives a page switch, so entries from an earlier page may remain;
            // saveSession and areTherePendingChanges only look up the keys present in the current
            // original map.
            mDirtyHvacScheduleMap = new DradalorSparseArray<>();
        }
        // Create a copy of the map, since we do not want to alter it
        for (HVACSchedule schedule : hvacScheduleSparseArray.values()) {
            // Each dirty entry is a new HVACSchedule built from the original and keyed by schedule
            // number, which is how saveSession pairs the two.
            mDirtyHvacScheduleMap.put(schedule.getScheduleNumber(), new HVACSchedule(schedule));
        }
    }

    /**
     * Using the current actual and dirty schedules, generate and send the relevant commands to bring system in sync with the UI.
     *
     * @param ui The HVACScheduleUI object saving the session. Can be null: call with the context and an onClickListener in this case.
     * @param context The Android context to use in the event that the UI object is null.
     * @param onErrorClickListener The onClickListener to use in the event that the UI object is null.
     */
    public void saveSession(final HvacScheduleUi ui, final Context context, final DialogInterface.OnClickListener onErrorClickListener){
        //If there is a valid UI object, use its context.
        Context usedContext = (ui != null) ? ui.getContext() : context;
        // Taken from the first original schedule visited and then used for every event command and
        // for the async task, so all schedules in the map are expected to belong to one HVAC; with
        // an empty map it stays null, no command is built and nothing is sent.
        HVAC currentHvac = null;
        ArrayList<String> commandsToSend = new ArrayList<>();

        // Go through all original schedules
        for (Integer scheduleNumber : mOriginalHvacScheduleMap.keySet()) {
            HVACSchedule originalHvacSchedule = mOriginalHvacScheduleMap.get(scheduleNumber);
            HVACSchedule dirtyHvacSchedule = mDirtyHvacScheduleMap.get(scheduleNumber);

            if (currentHvac == null) {
                currentHvac = originalHvacSchedule.getHVAC();
            }

            if  (!originalHvacSchedule.compareDays(dirtyHvacSchedule.getDays())) {
                //check for conflicts
                for (HVACSchedule otherHvacSchedule : mOriginalHvacScheduleMap.values()) {
                    // Only schedules numbered higher than the edited one are checked. Example:
                    // schedule 1 now runs Mon and Tue while schedule 2 originally has Tue and Wed;
                    // Tue is removed from schedule 2 and from its dirty copy, and a days command
                    // for schedule 2 with Wed only is queued before schedule 1's own days command.
                    if (otherHvacSchedule.getScheduleNumber() > originalHvacSchedule.getScheduleNumber()) {
                        boolean[] originalScheduleDays = otherHvacSchedule.getSelectedDays();
                        boolean[] dirtyScheduleDays = dirtyHvacSchedule.getSelectedDays();
                        HVACSchedule otherDirtyHvacSchedule = mDirtyHvacScheduleMap.get(otherHvacSchedule.getScheduleNumber());
                        boolean conflict = false;
                        // Index i runs over the seven entries of DAYS_OF_THE_WEEK, so both day
                        // arrays must hold at least seven flags.
                        for (int i = 0; i < 7; i++) {
                            if (originalScheduleDays[i] && dirtyScheduleDays[i]) {
                                conflict = true;
                                // This edits the schedule held in the original map, so when the
                                // outer loop later reaches that schedule its day comparison uses
                                // the reduced set and does not emit a second command for the same
                                // removal.
                                otherHvacSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
                                if (otherDirtyHvacSchedule.getSelectedDays()[i]) {
                                    otherDirtyHvacSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
                                }
                            }
                        }
                        if (conflict) {
                            String commandToSend =
                                    "#TWEAK,"
                                            + ((HVAC) originalHvacSchedule.getParent()).getIntegrationId()
                                            + TWEAK_SCHEDULES_TELNET_COMMAND
                                            + TWEAK_DAYS_TELNET_COMMAND
                                            + ',' + otherHvacSchedule.getScheduleNumber()
                                            + ',' + ScheduleHelper.formatDaysForTelnet(otherHvacSchedule.getDays());

                            commandsToSend.add(commandToSend);
                        }
                    }
                }
                String commandToSend =
                        "#TWEAK,"
                                + ((HVAC) originalHvacSchedule.getParent()).getIntegrationId()
                                + TWEAK_SCHEDULES_TELNET_COMMAND
                                + TWEAK_DAYS_TELNET_COMMAND
                                + ',' + originalHvacSchedule.getScheduleNumber()
                                + ',' + ScheduleHelper.formatDaysForTelnet(dirtyHvacSchedule.getDays());
                commandsToSend.add(commandToSend);
            }

            // Sort HVAC Events
            DradalorSparseArray<HVACEvent> originalHvacEventMap = new DradalorSparseArray<>();
            DradalorSparseArray<HVACEvent> dirtyHvacEventMap = new DradalorSparseArray<>();
            for (HVACEvent originalHvacEvent : originalHvacSchedule.getEvents()) {
                originalHvacEventMap.put(originalHvacEvent.getEventNumber(), originalHvacEvent);
            }
            for (HVACEvent dirtyHvacEvent : dirtyHvacSchedule.getEvents()) {
                dirtyHvacEventMap.put(dirtyHvacEvent.getEventNumber(), dirtyHvacEvent);
            }

            // Go through all original schedule events
            for (Integer eventNumber : originalHvacEventMap.keySet()) {
                HVACEvent originalHvacEvent = originalHvacEventMap.get(eventNumber);
                HVACEvent dirtyHvacEvent = dirtyHvacEventMap.get(eventNumber);

                // Create Tweak commands for cool setpoint and heat setpoint
                if (originalHvacEvent.getCoolSetpoint() != dirtyHvacEvent.getCoolSetpoint() ||
                        originalHvacEvent.getHeatSetpoint() != dirtyHvacEvent.getHeatSetpoint()) {
                    commandsToSend.add(
                            "#TWEAK,"
                                    + currentHvac.getIntegrationId()
                                    + TWEAK_SCHEDULES_TELNET_COMMAND
                                    + TWEAK_HEAT_TELNET_COMMAND
                                    + ',' + originalHvacSchedule.getScheduleNumber()
                                    + ',' + originalHvacEvent.getEventNumber()
                                    + ',' + ScheduleHelper.prepareSetPointToSend(
                                    dirtyHvacEvent.getHeatSetpoint(), currentHvac));

                    commandsToSend.add(
                            "#TWEAK,"
                                    + currentHvac.getIntegrationId()
                                    + TWEAK_SCHEDULES_TELNET_COMMAND
                                    + TWEAK_COOL_TELNET_COMMAND
                                    + ',' + originalHvacSchedule.getScheduleNumber()
                                    + ',' + originalHvacEvent.getEventNumber()
                                    + ',' + ScheduleHelper.prepareSetPointToSend(
                                    dirtyHvacEvent.getCoolSetpoint(), currentHvac));
                    // Send the cool setpoint first when the new heat setpoint would collide with the old cool setpoint
                    if (originalHvacEvent.getCoolSetpoint() - dirtyHvacEvent.getHeatSetpoint() < currentHvac.getHeatCoolDelta()) {
                        // Example: old cool 75, new heat 74, delta 2; 75 - 74 = 1 is below 2, so
                        // the last two entries swap and cool goes first. Only the old cool and the
                        // new heat setpoint are compared.
                        Collections.swap(commandsToSend, commandsToSend.size() - 2, commandsToSend.size() - 1);
                    }
                }

                // Create Tweak commands for Event Enable/Disable
                if (originalHvacEvent.getEventEnabled() != dirtyHvacEvent.getEventEnabled()) {
                    // Enable and disable commands carry no value field, only the schedule and
                    // event numbers.
                    if (dirtyHvacEvent.getEventEnabled()) {
                        commandsToSend.add(
                                "#TWEAK,"
                                        + currentHvac.getIntegrationId()
                                        + TWEAK_SCHEDULES_TELNET_COMMAND
                                        + TWEAK_ENABLE_TELNET_COMMAND
                                        + ',' + originalHvacSchedule.getScheduleNumber()
                                        + ',' + originalHvacEvent.getEventNumber());
                    } else {
                        commandsToSend.add(
                                "#TWEAK,"
                                        + currentHvac.getIntegrationId()
                                        + TWEAK_SCHEDULES_TELNET_COMMAND
                                        + TWEAK_DISABLE_TELNET_COMMAND
                                        + ',' + originalHvacSchedule.getScheduleNumber()
                                        + ',' + originalHvacEvent.getEventNumber());
                    }
                }

                // Create Tweak commands for Event time change
                if (!originalHvacEvent.getEventTime().equals(dirtyHvacEvent.getEventTime())) {
                    // The hour and minute are padded and joined into one field, e.g. 7 and 5
                    // become "0705"; updateBackEnd cuts this field at characters 0-2 and 2-4, so
                    // it relies on exactly two characters per part.
                    int[] timeArray = TimeclockHelper.hourAndMinuteFromDisplayString(dirtyHvacEvent.getEventTime());
                    commandsToSend.add(
                            "#TWEAK,"
                                    + currentHvac.getIntegrationId()
                                    + TWEAK_SCHEDULES_TELNET_COMMAND
                                    + TWEAK_TIME_TELNET_COMMAND
                                    + ',' + dirtyHvacSchedule.getScheduleNumber()
                                    + ',' + dirtyHvacEvent.getEventNumber()
                                    + ',' + TimeclockHelper.pad(timeArray[0]) + TimeclockHelper.pad(timeArray[1]));
                }
            }
        }

        // Send the Tweak commands
        if (!GeneralHelper.isCollectionNullOrEmpty(commandsToSend)) {

            // The dialog is only created when at least one command exists; with no changes there
            // is no dialog, no result message and no cleanUp. The task's onPostExecute dismisses
            // it through this shared field.
            mDialog = new ProgressDialog(usedContext);
            mDialog.setMessage(usedContext.getString(R.string.sending_schedule_commands));
            mDialog.setCancelable(false);
            mDialog.show();

            // Commands run in list order on the background thread, which keeps the conflict and
            // setpoint ordering chosen above.
            new ScheduleEditingAsyncTask(commandsToSend, currentHvac,
                    ui, usedContext, onErrorClickListener).execute();
        }
    }

    /**
     * Singleton holder class (Late initialization)
     */
    private static class SingletonHolder {
        private static final ScheduleEditManager instance = new ScheduleEditManager();
    }

    /**
     * Is the user currently editing Schedules
     */
    private boolean mScheduleEditState = false;

    /**
     * Gets whether the user is currently editing the Schedules or not.
     *
     * @return true if user is currently editing Schedules, false otherwise.
     */
    public boolean getScheduleEditState() {
        // A stored flag only; nothing in this class reads it.
        return mScheduleEditState;
    }

    /**
     * Sets whether the user is currently editing the Schedules or not.
     * 
     * @param scheduleEditState true if user is currently editing Schedules, false otherwise.
     */
    public void setScheduleEditState(boolean scheduleEditState) {
        this.mScheduleEditState = scheduleEditState;
    }

    /**
     * Checks whether there are any pending changes made.
     *
     * @return true if there are pending changes that are not yet saved.
     */
    public boolean areTherePendingChanges() {
        // False when no session has been set up; otherwise the first original schedule whose dirty
        // copy is not equal to it ends the loop with true.
        boolean dirty = false;
        if (mDirtyHvacScheduleMap != null) {
            for (Integer key : mOriginalHvacScheduleMap.keySet()) {
                if (!mOriginalHvacScheduleMap.get(key).equals(mDirtyHvacScheduleMap.get(key))) {
                    dirty = true;
                    break;
                }
            }
        }
        return dirty;
    }

    /**
     * Cleans up the ScheduleEditManager and sets the mDirtyHvacScheduleMap to null
     */
    public void cleanUp() {
        // The caller's original map is only released, not cleared, while the dirty map is emptied
        // and released.
        mOriginalHvacScheduleMap = null;
        if (mDirtyHvacScheduleMap != null) {
            mDirtyHvacScheduleMap.clear();
            mDirtyHvacScheduleMap = null;
        }
    }

    /**
     * AsyncTask to process Schedule edit commands
     */
    private class ScheduleEditingAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The commands, HVAC, UI and listener are captured at construction, so later changes to
         * the manager's maps do not alter what this task sends.
         */
        private final ArrayList<String> mCommands;
        private final HVAC mHvac;
        private final HvacScheduleUi mUi;
        private final Context mContext;
        private final DialogInterface.OnClickListener mOnErrorClickListener;

        /**
         * A set success flag gates the final command; a set failure flag selects the error dialog
         * and skips cleanUp.
         */
        private boolean mIsTweakSuccessfulForAtleastOnce = false;
        private boolean mIsTweakFailed = false;

        /**
         * Set only outside demo mode, before any command is sent, and read after sending to choose
         * between a timestamp update and a resync dialog.
         */
        private boolean mIsInterimXMLDownloadReq;

        // Variables for storing command data while sending.
        private int mCommandType;
        /**
         * Zero-based index into the schedule's event list, taken from the one-based event number
         * in the command.
         */
        private int mEventNumber;

        private ScheduleEditingAsyncTask(final ArrayList<String> commands, final HVAC hvac,
                final HvacScheduleUi ui, final Context context, final DialogInterface.OnClickListener onErrorClickListener){
            mCommands = commands;
            mHvac = hvac;
            mContext = (ui != null) ? ui.getContext() : context;
            mUi = ui;
            mOnErrorClickListener = onErrorClickListener;
        }

        /**
         * Rebuilds the model change from the command text. "#TWEAK,12,3,6,2,3,72" splits into
         * parts 0 to 6: type 6 (cool), schedule 2, event index 3 - 1 = 2, value 72. The schedule
         * number is used as the key into getSchedules.
         */
        private void updateBackEnd(String command) {
            String[] commandParts = command.split(",");
            mCommandType = Integer.parseInt(commandParts[3]);
            int scheduleIntegrationId = Integer.parseInt(commandParts[4]);
            // Field 5 is parsed as a number for every command type, including a days command,
            // where that field holds the formatted days.
            mEventNumber = Integer.parseInt(commandParts[5]) - 1;

            switch (mCommandType) {
                case TWEAK_ENABLE_TELNET_COMMAND:
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .getEvents()
                            .get(mEventNumber)
                            .enableEvent();
                    break;

                case TWEAK_DISABLE_TELNET_COMMAND:
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .getEvents()
                            .get(mEventNumber)
                            .disableEvent();
                    break;

                case TWEAK_COOL_TELNET_COMMAND:
                    // The value written by prepareSetPointToSend must parse as an int here, or
                    // Integer.parseInt throws.
                    int coolSetpoint = Integer.parseInt(commandParts[6]);
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .getEvents()
                            .get(mEventNumber)
                            .setCoolSetpoint(coolSetpoint);
                    break;

                case TWEAK_HEAT_TELNET_COMMAND:
                    int heatSetpoint = Integer.parseInt(commandParts[6]);
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .getEvents()
                            .get(mEventNumber)
                            .setHeatSetpoint(heatSetpoint);
                    break;

                case TWEAK_TIME_TELNET_COMMAND:
                    String time = commandParts[6];
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .getEvents()
                            .get(mEventNumber)
                            .setEventTime(time.substring(0, 2)+':'+time.substring(2, 4));
                    break;

                case TWEAK_DAYS_TELNET_COMMAND:
                    // For a days command field 5 is the day list, not an event number;
                    // formatDaysForBackEnd turns it into the list form that setDays takes.
                    String days = commandParts[5];
                    ArrayList<String> arrayDays = ScheduleHelper.formatDaysForBackEnd(days);
                    mHvac.getSchedules()
                            .get(scheduleIntegrationId)
                            .setDays(arrayDays);
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Update BackEnd one by one
            if (!GUIManager.getInstance().isDemoMode()) {
                mIsInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
            }
            for (String command : mCommands) {
                // Demo mode applies each command to the model directly; neither flag is set, so no
                // final command is sent and the success dialog follows.
                if (GUIManager.getInstance().isDemoMode()) {
                    // During Demo mode, since there is no backend, it is sufficient to update frontend alone.
                    updateBackEnd(command);
                } else {
                    DebugLog.getInstance().debugLog("Sending tweak command: " + command);
                    int tweakResponse = TelnetManager.getInstance()
                            .sendTweakCommandWithSafeCheck(command,
                                    EditObjectType.HVAC);

                    // Update the Project data structure if Tweak is successful
                    if (tweakResponse == 0) {
                        DebugLog.getInstance().debugLog("Tweak successful");
                        updateBackEnd(command);
                        mIsTweakSuccessfulForAtleastOnce = true;
                    } else {
                        DebugLog.getInstance().debugLog("Tweak failed. Error code: " + tweakResponse);
                        mIsTweakFailed = true;
                    }
                }
            }

            // The final "#TWEAK,<hvac id>,3,20" command goes out once after the loop, only when
            // the controller supports it and at least one tweak was accepted; if it fails the
            // whole save is reported as failed.
            if (CompatibilityManager.isFinalHVACTweakComandSupported()) {
                if (mIsTweakSuccessfulForAtleastOnce) {
                    String commandToSend = "#TWEAK,"
                            + mHvac.getIntegrationId() + TWEAK_SCHEDULES_TELNET_COMMAND + TWEAK_FINAL_COMMAND;
                    DebugLog.getInstance().debugLog("Sending final tweak,20 command " + commandToSend);
                    int tweakResponse = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(commandToSend, EditObjectType.HVAC);
                    if (tweakResponse != 0) {
                        DebugLog.getInstance().debugLog("Final tweak,20 command failed. Error code: " + tweakResponse);
                        mIsTweakFailed = true;
                    } else {
                        DebugLog.getInstance().debugLog("Tweak successful");
                    }
                }
            }

            if (!GUIManager.getInstance().isDemoMode()) {
                // The stored XML timestamp is updated only when no interim download was needed, so
                // a pending download is not masked by this save.
                if (!mIsInterimXMLDownloadReq) {
                    TelnetManager.getInstance().updateXMLTimeStamp();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after doInBackground, using the dialog field of the enclosing
            // manager.
            GUIHelper.safelyDismissDialog(mDialog);

            // The resync dialog is shown in addition to the success or error dialog below.
            if (!GUIManager.getInstance().isDemoMode() && mIsInterimXMLDownloadReq) {
                // XML needs to be downloaded from the server.
                TelnetReconnectHelper.showResyncDialog(mContext);
            }

            // Update UI after updating Project/back-end
            if (mIsTweakFailed) {
                // On failure the session is kept, so the dirty map and pending-change check still
                // reflect the unsaved edits.
                GUIHelper.makeGenericDialogWindow(
                        mContext,
                        mContext.getResources().getString(R.string.could_not_save_builder_changes),
                        mOnErrorClickListener);
            } else {
                GUIHelper.makeGenericDialogWindow(
                        mContext,
                        mContext.getResources().getString(R.string.schedule_edit_successful));

                // On success the session is ended before the UI refresh; without a UI object, as
                // when called with a plain context, no refresh happens.
                cleanUp();
                if(mUi != null) {
                    mUi.updatePostEdit();
                }
            }
        }
    }

}
