/*
 * Helpers for the timeclock screens and for the telnet commands that change timeclocks.
 * getFlattenedTimeclockList builds the list users pick from: a synthetic "normal events" timeclock
 * that rebuilds its event list from the project each time it is read, followed by each other
 * timeclock that has holiday events. The command builders produce #TIMECLOCK, ?TIMECLOCK and
 * #TWEAK strings and hand them to TelnetManager; the days and modes tweaks compare the old and new
 * event, send additions before removals, and split each batch into groups of ten. Display helpers
 * turn hours and minutes into 12- or 24-hour text and parse it back. Three static timeclocks are
 * cached across calls, and reset() clears them so the next call looks them up again from Project.
 */
package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUITimeClock;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorIntegrationObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TimeclockHelper
{
    /**
     * Action number shared by the enable/disable set command and its matching query, so the two
     * stay in the same place on the device.
     */
    private final static int TELNET_COMMAND_TIMECLOCK_EVENT_ENABLE_DISABLE_ACTION = 6;

    /**
     * Tweak subcommand prefixes; each goes after "#TWEAK,<integration id>," and is followed by the
     * event number and the command's data.
     */
    private static final String TELNET_COMMAND_TWEAK_TIME = "2,3,";
    private static final String TELNET_COMMAND_TWEAK_ADD_DATES = "2,12,";
    private static final String TELNET_COMMAND_TWEAK_REMOVE_DATES = "2,13,";
    private static final String TELNET_COMMAND_TWEAK_ADD_MODES = "2,14,";
    private static final String TELNET_COMMAND_TWEAK_REMOVE_MODES = "2,15,";
    private static final String TELNET_COMMAND_TWEAK_EVENT_NAME = "2,16,";
    private static final String TELNET_COMMAND_TWEAK_DAYS = "2,18,";

    /**
     * Codes sent in the time field for sunrise- and sunset-relative events, in place of the
     * four-digit HHMM of a fixed-time event.
     */
    private static final String TELNET_COMMAND_AT_SUNRISE = "2401";
    private static final String TELNET_COMMAND_BEFORE_SUNRISE = "2400";
    private static final String TELNET_COMMAND_AFTER_SUNRISE = "2402";
    private static final String TELNET_COMMAND_AT_SUNSET = "2404";
    private static final String TELNET_COMMAND_BEFORE_SUNSET = "2403";
    private static final String TELNET_COMMAND_AFTER_SUNSET = "2405";

    /**
     * Integration id given to the synthetic normal events timeclock; isFlattenedList recognises
     * that timeclock by this value alone.
     */
    private static final int FLATTENED_LIST_TIMECLOCK_ID = -1902346;
    /**
     * Pre-built timeclocks are found by an exact, case-sensitive match on these names.
     */
    private static final String PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME = "Home Owner Holiday Events";
    private static final String PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME = "Home Owner Daily Events";

    /**
     * Lazily filled caches shared by the getters below; they live until reset() is called.
     */
    private static TimeClock sNormalEvents;
    private static TimeClock sPreBuiltDaily;
    private static TimeClock sPreBuiltHoliday;

    public final static int TELNET_COMMAND_TIMECLOCK_ENABLE_PARAM = 1;
    public final static int TELNET_COMMAND_TIMECLOCK_DISABLE_PARAM = 2;

    public final static String VARIABLE_EVENT_OFFSET_TOKEN = "$OFFSET$";
    public final static String VARIABLE_EVENT_VARIABLE_EVENT_TOKEN = "$VAREVENT$";

    public static void createMultiTimeClockDialog(final Context context)
    {
        // Element 0 is always the synthetic normal events timeclock, so the list is never empty.
        final DradalorDOList<TimeClock> timeclocks = getFlattenedTimeclockList();

        // With only the normal events entry there is nothing to choose, so the screen opens
        // directly; only the chooser path also records the choice with setLastStateObject. The
        // context is cast to Activity for the transition, so it must be an Activity.
        if(timeclocks.size() == 1)
        {
            BuilderManager.getInstance().setCurrentObject(timeclocks.get(0));
            final Intent intent=new Intent(context, GUITimeClock.class);
            context.startActivity(intent);
            GUIActivityTransition.overridePendingTransitionRight((Activity) context);
        }
        else
        {
            // Names are index-aligned with timeclocks, so the index of the clicked row picks the
            // same timeclock.
            final String[] timeclockNames = new String[timeclocks.size()];
            for(int i = 0; i < timeclocks.size(); i++)
            {
                timeclockNames[i] = timeclocks.get(i).getName();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(R.string.select_a_TimeClock);

            // The listener is empty because the dialog dismisses itself; it is there only to show
            // the cancel button.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {

                }
            });

            builder.setItems(timeclockNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int item) {
                    final Intent intent = new Intent(context, GUITimeClock.class);
                    // The current object must be set before startActivity so that GUITimeClock
                    // finds the chosen timeclock when it starts.
                    BuilderManager.getInstance().setCurrentObject(timeclocks.get(item));
                    GUIManager.getInstance().setLastStateObject(timeclocks.get(item));
                    context.startActivity(intent);
                    GUIActivityTransition.overridePendingTransitionRight((Activity) context);
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Joins the localized hrs, and and mins strings; for example (2, 30) gives "2 hrs and 30
     * mins", (0, 5) gives " 5 mins" with a leading space, and (0, 0) gives an empty string.
     */
    public static String hrsMinsDisplay(final int hours, final int minutes)
    {
        String stringOut = "";

        if(hours != 0)
        {
            stringOut += hours + " " + GUIGlobalSettings.getContext().getString(R.string.hrs);

            if(minutes != 0)
            {
                stringOut += " " + GUIGlobalSettings.getContext().getString(R.string.and);
            }
        }

        if(minutes != 0)
        {
            stringOut += " " + minutes + " " + GUIGlobalSettings.getContext().getString(R.string.mins);
        }

        return stringOut;
    }

    /**
     * Expects a zero-padded "HH:mm" string, because the hour and minutes are read at fixed
     * positions 0-2 and 3-5. On a 24-hour device it is returned unchanged; otherwise "07:05"
     * becomes "7:05 AM".
     */
    public static String get12HrDisplayString(String timeDisplay)
    {
        if(!DateFormat.is24HourFormat(GUIGlobalSettings.getContext()))
        {
            final int hour = Integer.parseInt(timeDisplay.substring(0, 2));
            final int min = Integer.parseInt(timeDisplay.substring(3, 5));
            timeDisplay = get12HrDisplayString(hour, min);
        }
        return timeDisplay;
    }

    /**
     * Builds the 12-hour text with an unpadded hour and padded minutes: 0 becomes "12:mm AM", 12
     * becomes "12:mm PM", and 13 becomes "1:mm PM".
     */
    public static String get12HrDisplayString(int hour, final int min)
    {
        String timeDisplay;

        if(hour == 12)
        {
            timeDisplay = hour + ":" + pad(min) + " " + GUIGlobalSettings.getContext().getString(R.string.time_PM);
        }
        else if (hour == 0)
        {
            // Evaluation runs left to right, so hour + 12 is added as a number before the string
            // is joined, which gives "12" and not "012".
            timeDisplay = hour+12 + ":" + pad(min) + " " + GUIGlobalSettings.getContext().getString(R.string.time_AM);
        }
        else if(hour < 12)
        {
            timeDisplay = hour + ":" + pad(min) + " " + GUIGlobalSettings.getContext().getString(R.string.time_AM);
        }
        else
        {
            // As above, the subtraction happens before joining, so 18 gives "6".
            timeDisplay = hour - 12 + ":" + pad(min) + " " + GUIGlobalSettings.getContext().getString(R.string.time_PM);
        }

        return timeDisplay;

    }

    /**
     * Parses "h:mm" with an optional AM or PM suffix, e.g. "1:05 PM" gives {13, 5} and "12:30 PM"
     * gives {12, 30}; "12:xx AM" gives hour 0.
     */
    public static int[] hourAndMinuteFromDisplayString(final String timeDisplay)
    {
        // Index 0 holds the hour on the 0-23 scale and index 1 the minutes.
        final int[] hrsAndMins = new int[2];

        final String[] time = timeDisplay.split(":");

        hrsAndMins[0] = Integer.parseInt(time[0]);

        // The AM/PM test is a contains check against the localized strings, so it works whether or
        // not there is a space before the suffix.
        if(time[1].contains(GUIGlobalSettings.getContext().getString(R.string.time_PM)))
        {
            if(hrsAndMins[0] != 12)
            {
                hrsAndMins[0] = hrsAndMins[0] + 12;
            }
        }
        else if(hrsAndMins[0] == 12
                && time[1].contains(GUIGlobalSettings.getContext().getString(R.string.time_AM)))
        {
            hrsAndMins[0] = 0;
        }


        // Only the first two characters after the colon are read as minutes, so the minutes must
        // have two digits, as get12HrDisplayString writes them with pad.
        hrsAndMins[1] = Integer.parseInt(time[1].substring(0, 2));

        return hrsAndMins;
    }

    /**
     * Adds a leading zero below 10, so 7 gives "07" and 10 or more is unchanged; used for minutes
     * in display strings and for the HHMM telnet time.
     */
    public static String pad(final int number)
    {
        if (number >= 10)
        {
            return String.valueOf(number);
        }
        else
        {
            return("0" + String.valueOf(number));
        }
    }

    /**
     * Trims the name, then percent-encodes commas, quotes and spaces so the name cannot split the
     * comma-separated command fields; ' My, "Event" ' becomes My%2C%20%22Event%22.
     */
    public static String formatNameForTelnet(final String name)
    {
        final String fixedName = name
                .trim()
                .replace(",", "%2C") //comma
                .replace("\"","%22") //quotation mark
                .replace(" ", "%20"); //Space
        return fixedName;
    }


    //////////// Telnet Commands //////////////

    public static void sendCommandToEnableEvent(final TimeClockEvent tce, final boolean enable)
    {
        // Produces "#TIMECLOCK,<id>,6,<event number>,1" to enable or ",2" to disable; the event's
        // parent must be a TimeClock because of the cast.
        String command = "#TIMECLOCK," + ((TimeClock) tce.getParent()).getIntegrationId() + ","
                + TELNET_COMMAND_TIMECLOCK_EVENT_ENABLE_DISABLE_ACTION + "," + tce.getEventNumber() + ",";
        final int enabledInt = enable ? TELNET_COMMAND_TIMECLOCK_ENABLE_PARAM : TELNET_COMMAND_TIMECLOCK_DISABLE_PARAM;
        command = command + enabledInt;
        TelnetManager.getInstance().sendCommands(command);
    }

    public static void sendCommandToQueryEventEnabled(final TimeClockEvent tce)
    {
        // The same fields as the enable command but with a ? prefix and no trailing value, which
        // asks the device for the current state.
        String command = "?TIMECLOCK," + ((TimeClock) tce.getParent()).getIntegrationId() + ","
                + TELNET_COMMAND_TIMECLOCK_EVENT_ENABLE_DISABLE_ACTION + "," + tce.getEventNumber();
        TelnetManager.getInstance().sendCommands(command);
    }

    public static void sendCommandToRunEvent(final TimeClockEvent tce)
    {
        // Action 5 with the event number asks the device to run that event.
        String command = "#TIMECLOCK," + ((TimeClock) tce.getParent()).getIntegrationId() + ",5,"
        + tce.getEventNumber();
        TelnetManager.getInstance().sendCommands(command);
    }

    /**
     * Returns the result of the last command sent, or -1 if nothing was sent: for example a
     * holiday event whose dates did not change, or an event that is neither weekly nor holiday.
     */
    public static int sendTimeclockDaysTweak(final TimeClockEvent newTce, final TimeClockEvent oldTce)
    {
        int returnValue = -1;
        String command = "#TWEAK," + ((TimeClock) newTce.getParent())
                .getIntegrationId() + ",";

        // A weekly event's days are replaced as a whole with a single command.
        if(newTce instanceof WeeklyTimeClockEvent)
        {
            command += TELNET_COMMAND_TWEAK_DAYS
                    + newTce.getEventNumber()
                    + ","
                    + ScheduleHelper.formatDaysForTelnet(((WeeklyTimeClockEvent)newTce).getDays());

            returnValue = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command, EditObjectType.Timeclock);
        }
        else if (newTce instanceof HolidayTimeClockEvent)
        {
            //gather original list of dates
            final List<Date> originalDates = ((HolidayTimeClockEvent) oldTce).getDates();

            //gather new list of dates
            final List<Date> newDates = ((HolidayTimeClockEvent) newTce).getDates();

            // get list of dates only in the new list
            // get list of ones only in the old list

            // Add in the new list
            final List<Date> datesToAdd = new ArrayList<>();
            for(final Date d : newDates)
            {
                // contains relies on Date.equals, so a date counts as unchanged only if its
                // millisecond value matches exactly.
                if(!originalDates.contains(d))
                {
                    datesToAdd.add(d);
                }
            }

            if(datesToAdd.size() > 0)
            {
                // For example, 23 new dates give groups of 10, 10 and 3, so three add commands are
                // sent in order.
                final List<List<Date>> dateGroups = groupContentsByQuantity(datesToAdd, 10);

                for(final List<Date> group : dateGroups)
                {
                    final String command2 = command
                            + TELNET_COMMAND_TWEAK_ADD_DATES
                            + newTce.getEventNumber()
                            + "," + ScheduleHelper.formatDatesForTelnet(group);

                    returnValue = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command2, EditObjectType.Timeclock);
                }
            }

            // Remove anything not in new list
            datesToAdd.clear();
            for(final Date d : originalDates)
            {
                if(!newDates.contains(d))
                {
                    datesToAdd.add(d);
                }
            }

            if(datesToAdd.size() > 0)
            {
                final List<List<Date>> dateGroups = groupContentsByQuantity(datesToAdd, 10);

                for(final List<Date> group : dateGroups)
                {
                    final String command2 = command
                            + TELNET_COMMAND_TWEAK_REMOVE_DATES
                            + newTce.getEventNumber()
                            + "," + ScheduleHelper.formatDatesForTelnet(group);

                    returnValue = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command2, EditObjectType.Timeclock);
                }
            }
        }

        return returnValue;
    }

    /**
     * Works like the holiday branch of the days tweak but for any event type: modes found only in
     * the new event are added, and then those found only in the old event are removed, ten per
     * command. It returns the last send result, or -1 if the modes are the same.
     */
    public static int sendTimeclockModesTweak(final TimeClockEvent newTce, final TimeClockEvent oldTce)
    {
        int returnValue = -1;
        String command = "#TWEAK," + ((TimeClock) newTce.getParent())
                .getIntegrationId() + ",";

        //gather original list of modes
        final List<TimeclockMode> originalModes = oldTce.getModes();

        //gather new list of modes
        final List<TimeclockMode> newModes = newTce.getModes();

        // get list of modes only in the new list
        // Add in the new list
        final List<TimeclockMode> modesToAdd = new ArrayList<>();
        for(final TimeclockMode mode : newModes)
        {
            if(!originalModes.contains(mode))
            {
                modesToAdd.add(mode);
            }
        }

        if(modesToAdd.size() > 0)
        {
            final List<List<TimeclockMode>> modeGroups = groupContentsByQuantity(modesToAdd, 10);

            for(final List<TimeclockMode> group : modeGroups)
            {
                final String command2 = command
                        + TELNET_COMMAND_TWEAK_ADD_MODES
                        + newTce.getEventNumber()
                        + "," + formatModesForTelnet(group);

                returnValue = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command2, EditObjectType.Timeclock);

            }
        }

        // Remove modes not in new list
        modesToAdd.clear();
        for(final TimeclockMode mode : originalModes)
        {
            if(!newModes.contains(mode))
            {
                modesToAdd.add(mode);
            }
        }

        if(modesToAdd.size() > 0)
        {
            final List<List<TimeclockMode>> modeGroups = groupContentsByQuantity(modesToAdd, 10);

            for(final List<TimeclockMode> group : modeGroups)
            {
                final String command2 = command
                        + TELNET_COMMAND_TWEAK_REMOVE_MODES
                        + newTce.getEventNumber()
                        + "," + formatModesForTelnet(group);

                returnValue = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command2, EditObjectType.Timeclock);
            }
        }

        return returnValue;
    }

    /**
     * Starts a new group at every index that is a multiple of quantity; for example 23 items with
     * quantity 10 give groups of sizes 10, 10 and 3, and an empty list gives no groups.
     */
    private static <E> List<List<E>> groupContentsByQuantity(final List<E> list, final int quantity)
    {
        final List<List<E>> out = new ArrayList<>();
        List<E> groupList = null;
        for(int i = 0; i < list.size(); i++)
        {
            if(i % quantity == 0)
            {
                groupList = new ArrayList<>();
                out.add(groupList);
            }
            // The null check only covers the first pass; for any positive quantity, index 0 has
            // already created a group.
            if(groupList != null)
            {
                groupList.add(list.get(i));
            }
        }

        return out;
    }

    /**
     * The count comes before the numbers; for example modes 1 and 3 give "2,1,3", and an empty
     * list gives "0".
     */
    public static String formatModesForTelnet(final List<TimeclockMode> modes)
    {
        String commandModes = "";
        for(final TimeclockMode mode : modes)
        {
            commandModes += "," + mode.getModeNumber();
        }
        final int size = modes.size();
        return size + commandModes;
    }

    public static int sendNameTweak(final TimeClockEvent tce)
    {
        String command="#TWEAK,";
        command += ((DradalorIntegrationObject)tce.getParent()).getIntegrationId() + ",";
        command += TimeclockHelper.TELNET_COMMAND_TWEAK_EVENT_NAME + tce.getEventNumber() + ",";
        final String name = TimeclockHelper.formatNameForTelnet(tce.getName());
        // The length field counts bytes of the encoded name in the platform default charset; for
        // example "Porch Light" is sent as 13,Porch%20Light.
        final int size = name.getBytes().length;
        command += size + "," + name;

        return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command, EditObjectType.Timeclock);
    }

    /**
     * Sun-relative events send a sun code and, for Before and After, the offset in minutes; for
     * example 1 h 30 min before sunset gives "2403,90". A fixed time sends HHMM, so 7:05 gives
     * "0705". Any variable event other than Sunrise uses the sunset code.
     */
    public static int sendTimeclockTimeTweak(final TimeClockEvent tce)
    {
        String command = "#TWEAK,";
        command += ((TimeClock)tce.getParent()).getIntegrationId() + ",";
        command += TimeclockHelper.TELNET_COMMAND_TWEAK_TIME + tce.getEventNumber() + ",";

        final DradalorConstant.VariableEvent variableEvent = tce.getVariableEvent();
        final DradalorConstant.OffsetType offsetType = tce.getOffsetType();

        String commandTime;
        String commandParams = "";
        //set command and command parameters
        if(offsetType == DradalorConstant.OffsetType.Before)
        {
            commandTime = (variableEvent == DradalorConstant.VariableEvent.Sunrise) ? TimeclockHelper.TELNET_COMMAND_BEFORE_SUNRISE : TimeclockHelper.TELNET_COMMAND_BEFORE_SUNSET;
            commandParams = Integer.toString(tce.getOffsetHours()*60 + tce.getOffsetMinutes());
        }
        else if(offsetType == DradalorConstant.OffsetType.After)
        {
            commandTime = (variableEvent == DradalorConstant.VariableEvent.Sunrise) ? TimeclockHelper.TELNET_COMMAND_AFTER_SUNRISE : TimeclockHelper.TELNET_COMMAND_AFTER_SUNSET;
            commandParams = Integer.toString(tce.getOffsetHours()*60 + tce.getOffsetMinutes());
        }
        else if(offsetType == DradalorConstant.OffsetType.At)
        {
            commandTime = (variableEvent == DradalorConstant.VariableEvent.Sunrise) ? TimeclockHelper.TELNET_COMMAND_AT_SUNRISE : TimeclockHelper.TELNET_COMMAND_AT_SUNSET;
        }
        else
        {
            commandTime = pad(tce.getHours()) + pad(tce.getMinutes());
        }

        command += commandTime;
        // The offset field is added only for Before and After; At and fixed times send the time
        // field alone.
        if (!commandParams.equals("")){
            command += "," + commandParams;
        }

        return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command, EditObjectType.Timeclock);
    }

    public static boolean isFlattenedList(final TimeClock tc)
    {
        // The id is compared with equals against a boxed Integer, so the flattened list is
        // recognised by its id value and not by reference.
        return tc.getIntegrationId().equals((Integer)FLATTENED_LIST_TIMECLOCK_ID);
    }

    /**
     * Parents are compared by reference with the pre-built timeclocks, which fall back to the
     * first project timeclock, so that timeclock's events count when a pre-built one is missing.
     * On a RADIORA2 system every event is treated as a homeowner event.
     */
    public static boolean isHomeOwnerEvent(final TimeClockEvent tce)
    {
        return tce.getParent() == getPreBuiltHomeownerDailyTimeclock()
                || tce.getParent() == getPreBuiltHomeownerHolidayTimeclock()
                || SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2;

    }

    /**
     * Clears all three caches; the next getter call looks them up again from
     * Project.getInstance().
     */
    public static void reset()
    {
        sNormalEvents = null;
        sPreBuiltDaily = null;
        sPreBuiltHoliday = null;
    }

    /**
     * May return the cache that getFlattenedTimeclockList fills as a side effect.
     */
    public static TimeClock getNormalEventsTimeclock()
    {
        // The normal events timeclock is created lazily by getFlattenedTimeclockList()
        if(sNormalEvents == null)
        {
            getFlattenedTimeclockList();
        }
        return sNormalEvents;
    }

    /**
     * The first entry is always the normal events timeclock, followed by project timeclocks that
     * have holiday events and carry neither pre-built name.
     */
    public static DradalorDOList<TimeClock> getFlattenedTimeclockList()
    {
        final DradalorDOList<TimeClock> out = new DradalorDOList<>();

        if(sNormalEvents == null)
        {
            sNormalEvents = new TimeClock(null, GUIGlobalSettings.getContext().getString(R.string.normal_events)){
                @Override
                public DradalorDOList<TimeClockEvent> getWeeklyTimeClockEvents()
                {
                    // Every read of weekly or holiday events rebuilds the shared list first, so
                    // changes to the project's timeclocks are reflected without a reset.
                    refreshList();
                    return super.getWeeklyTimeClockEvents();
                }

                @Override
                public DradalorDOList<TimeClockEvent> getHolidayTimeClockEvents()
                {
                    refreshList();
                    return super.getHolidayTimeClockEvents();
                }

                private void refreshList()
                {
                    // Clearing first keeps repeated reads from adding the same events again.
                    getAllTimeClockEvents().clear();
                    for(final TimeClock tc : Project.getInstance().getTimeClockList())
                    {
                        // The pre-built holiday timeclock contributes its holiday events; any
                        // timeclock with no holiday events contributes its weekly events; other
                        // timeclocks are skipped here and listed separately below.
                        if(tc.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME))
                        {
                            getAllTimeClockEvents().addAll((tc).getHolidayTimeClockEvents());
                        }
                        else if (tc.getHolidayTimeClockEvents().size() == 0)
                        {
                            getAllTimeClockEvents().addAll((tc).getWeeklyTimeClockEvents());
                        }
                    }
                }
            };

            // This id is what isFlattenedList checks for.
            sNormalEvents.setIntegrationId(FLATTENED_LIST_TIMECLOCK_ID);

            // share the modes of the first timeclock
            if(Project.getInstance().getTimeClockList().size() > 0)
            {
                // The first timeclock's modes are copied once, when this timeclock is created;
                // modes added to that timeclock later appear here only after reset() and
                // rebuilding.
                sNormalEvents.getModes().addAll(Project.getInstance().getTimeClockList().get(0).getModes());
            }
        }

        out.add(sNormalEvents);

        for(final TimeClock tc : Project.getInstance().getTimeClockList())
        {
            // These timeclocks are left out of refreshList, so they are offered as separate
            // choices.
            if(!tc.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME) && !tc.getName().equals(PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME) && tc.getHolidayTimeClockEvents().size() > 0)
            {
                out.add(tc);
            }
        }
        return out;
    }

    /**
     * Finds the timeclock by exact name and caches it; if none matches, the first project
     * timeclock is cached instead. With no timeclocks in the project, get(0) throws
     * IndexOutOfBoundsException.
     */
    public static TimeClock getPreBuiltHomeownerDailyTimeclock()
    {
        if(sPreBuiltDaily == null)
        {
            for(final TimeClock tc : Project.getInstance().getTimeClockList())
            {
                if(tc.getName().equals(PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME))
                {
                    sPreBuiltDaily = tc;
                    break;
                }
            }
        }

        // fall back to the first timeclock when there is no pre-built home owner timeclock
        if(sPreBuiltDaily == null)
        {
            sPreBuiltDaily = Project.getInstance().getTimeClockList().get(0);
        }

        return sPreBuiltDaily;
    }

    /**
     * Same lookup and fallback as the daily getter, using the holiday name; the result stays
     * cached until reset().
     */
    public static TimeClock getPreBuiltHomeownerHolidayTimeclock()
    {
        if(sPreBuiltHoliday == null)
        {
            for(final TimeClock tc : Project.getInstance().getTimeClockList())
            {
                if(tc.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME))
                {
                    sPreBuiltHoliday = tc;
                    break;
                }
            }

            // fall back to the first timeclock when there is no pre-built home owner timeclock
            if(sPreBuiltHoliday == null)
            {
                sPreBuiltHoliday = Project.getInstance().getTimeClockList().get(0);
            }
        }
        return sPreBuiltHoliday;
    }

    /**
     * Requires a current timeclock, that timeclock's canEdit, and the system-wide tweak flag.
     */
    public static boolean isCurrentTimeclockTweakingAllowed()
    {
        final TimeClock currentTimeClock = BuilderManager.getInstance().getCurrentTimeClock();

        return currentTimeClock != null
                && currentTimeClock.canEdit()
                && SystemManager.getInstance().isTimeClockTweakableEnabled();
    }

    /**
     * Like the tweaking check, but it needs canBuild, builder support from CompatibilityManager,
     * and the system's building flag.
     */
    public static boolean isCurrentTimeclockBuildingAllowed()
    {
        final TimeClock currentTimeClock = BuilderManager.getInstance().getCurrentTimeClock();

        return currentTimeClock != null
                && currentTimeClock.canBuild()
                && CompatibilityManager.isTimeclockBuilderSupported()
                && SystemManager.getInstance().isTimeClockBuildingEnabled();
    }

    /**
     * Checks the current event's own name; it returns false with no dialog when there is no
     * current event.
     */
    public static boolean validateTimeClockEventName(final Context context, final DialogInterface.OnClickListener onClickInvalidNameAlertButton)
    {
        TimeClockEvent currentTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();
        return  (currentTimeClockEvent != null) && validateTimeClockEventName(context, currentTimeClockEvent.getName(), onClickInvalidNameAlertButton);
    }

    /**
     * A duplicate name is checked before an empty one, and only the conflict dialog gets the
     * caller's listener. With no current event the duplicate check is skipped, and
     * getCurrentTimeClock must return non-null whenever an event is current.
     */
    public static boolean validateTimeClockEventName(final Context context, final String inputEventName, final DialogInterface.OnClickListener onClickInvalidNameAlertButton)
    {
        boolean valid = true;
        
        TimeClockEvent currentTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();
        if(currentTimeClockEvent != null
                && BuilderManager.getInstance().getCurrentTimeClock().hasTimeClockEventWithName(inputEventName, currentTimeClockEvent))
        {
            valid = false;
            GUIHelper.makeGenericDialogWindow(context,
                    context.getString(R.string.event_name_conflict) + " \"" + inputEventName + "\"",
                    onClickInvalidNameAlertButton);
        }
        else if (StringUtils.isEmpty(inputEventName))
        {
            valid = false;
            GUIHelper.makeGenericDialogWindow(context,
                    context.getString(R.string.event_name_empty));
        }

        return valid;
    }

}
