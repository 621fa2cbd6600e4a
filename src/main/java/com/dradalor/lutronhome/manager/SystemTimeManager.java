package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Singleton keeping track of the system's current time, sunrise and sunset.
 */
public class SystemTimeManager implements SystemNaturalTimerReceiver {


    /*
     * Rate at which system current time is to be updated
     * For every 5 mins, system curr time is updated
     */
    private static final int RATE_OF_CURRENT_TIME_UPDATE = 300;
    /**
     * Nanoseconds per millisecond, used to turn System.nanoTime differences into Date offsets.
     */
    private static final int NANO_TO_MILLI = 1000000;

    // To store sunrise and sunset time
    private String mSunRiseTimeString = "06:00";
    /**
     * Defaults used until the system reports sunrise and sunset.
     */
    private String mSunSetTimeString = "18:00";
    private Date mCurrentTime = new Date();

    private Date mSunriseTime;
    private Date mSunsetTime;

    // To store the time at which the time was fetched
    private long mNameTimeFetched;

    private static SystemTimeManager sSystemTimeManager;

    private String mCurrentDate;
    private String mCurrentTimeOfDay;

    private Timer mTimer;

    private static final SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.US);

    public SystemTimeManager() {
        // Receives notification about system Natural time update
        TelnetManager.getInstance().removeSystemNaturalTimeUpdateReceiver(this);
        // Removing before adding keeps this receiver from being registered twice.
        TelnetManager.getInstance().addSystemNaturalTimeUpdateReceiver(this);
        // Query for system current time to update this to SystemTimeManager
        querySystemCurrentTime();
        // Query for system natural time to update this to SystemTimeManager
        querySystemNaturalTime();
        //get the time the time was fetched.
        mNameTimeFetched = System.nanoTime();
        // Built on today's date as given by getCurrentTime, which still holds the device time
        // until a system reply arrives.
        mSunriseTime = formatDate("HH:mm", mSunRiseTimeString);
        mSunsetTime = formatDate("HH:mm", mSunSetTimeString);
        startTimer();
    }

    public static SystemTimeManager getInstance() {
        if (sSystemTimeManager == null) {
            sSystemTimeManager = new SystemTimeManager();
        }
        return sSystemTimeManager;
    }

    private final String SYSTEM_TIME_QUERY_COMMAND = "?SYSTEM,";
    private final String SUNRISE_ACTION_NUMBER = "7";
    private final String SUNSET_ACTION_NUMBER = "6";
    private final String CURRENT_TIME_ACTION_NUMBER = "1";
    private final String CURRENT_DATE_ACTION_NUMBER = "2";

    public Date getSunRiseTime() {
        // Returns a copy, so callers cannot change the stored Date.
        return new Date(mSunriseTime.getTime());
    }

    public Date getSunSetTime() {
        return new Date(mSunsetTime.getTime());
    }

    /**
     * Gets the current time based on the last fetched time.
     * @return Current Time.
     */
    public Date getCurrentTime() {
        long nanoTimeNow = System.nanoTime();
        // Example: 90 s after a fetch, the nanoTime difference is 90,000,000,000, which divided by
        // 1,000,000 gives 90,000 ms to add.
        long timeElapsedSinceFetch = (nanoTimeNow - mNameTimeFetched) / NANO_TO_MILLI;
        return new Date(mCurrentTime.getTime() + timeElapsedSinceFetch);
    }

    /**
     * Telnet command to query for Sunrise and Sunset Time.
     */
    public void querySystemNaturalTime() {
        if(!GUIManager.getInstance().isDemoMode()) {
            String sunRiseQueryCommand = SYSTEM_TIME_QUERY_COMMAND + SUNRISE_ACTION_NUMBER;
            String sunSetQueryCommand = SYSTEM_TIME_QUERY_COMMAND + SUNSET_ACTION_NUMBER;
            TelnetManager.getInstance().sendCommands(sunRiseQueryCommand, sunSetQueryCommand);
        }
    }

    /**
     * Telnet command to query for current date and time.
     */
    public void querySystemCurrentTime() {
        String currentTimeQueryCommand = SYSTEM_TIME_QUERY_COMMAND + CURRENT_TIME_ACTION_NUMBER;
        String currentDateQueryCommand = SYSTEM_TIME_QUERY_COMMAND + CURRENT_DATE_ACTION_NUMBER;
        TelnetManager.getInstance().sendCommands(currentTimeQueryCommand,
                currentDateQueryCommand);
    }

    @Override
    public void naturalTimeReceived(String responseToken, String time) {
        if (responseToken.equals("~SYSTEM," + SUNRISE_ACTION_NUMBER + ",")) {
            mSunRiseTimeString = time;
            mSunriseTime = formatDate("HH:mm", mSunRiseTimeString);
        } else if (responseToken.equals("~SYSTEM," + SUNSET_ACTION_NUMBER
                + ",")) {
            mSunSetTimeString = time;
            mSunsetTime = formatDate("HH:mm", mSunSetTimeString);
        } else if (responseToken.equals("~SYSTEM,"
                + CURRENT_TIME_ACTION_NUMBER + ",")) {
            // Date and time arrive as separate replies. Parsing waits until both have been
            // received.
            mCurrentTimeOfDay = time;
            if(mCurrentDate != null) {
                parseCurrentTime();
            }
        } else if (responseToken.equals("~SYSTEM,"
                + CURRENT_DATE_ACTION_NUMBER + ",")) {
            mCurrentDate = time;
            if(mCurrentTimeOfDay != null) {
                parseCurrentTime();
            }
        }
    }

    private void parseCurrentTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        try {
            mCurrentTime =
                    dateFormat.parse(mCurrentDate + " "
                            + mCurrentTimeOfDay);
            // Sunrise and sunset are rebuilt so they fall on the newly received system date.
            mSunriseTime = formatDate("HH:mm", mSunRiseTimeString);
            mSunsetTime = formatDate("HH:mm", mSunSetTimeString);
            // Only reset after a successful parse. After a failure, the clock keeps moving from
            // the previous fetch.
            mNameTimeFetched = System.nanoTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Over-writes the Hours and minutes on the specified Calendar using the
     * Hours and minutes from the specified Date.
     *
     * @param cal the Calendar to be modified with new time.
     * @param date the Date object to pull the Hours and minutes from.
     */
    private static void copyHoursAndMinutes(Calendar cal, Date date) {
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    }

    /**
     * Parses the time string and returns the current date at that hour and minute.
     */
    private Date formatDate(String pattern, String dateString){
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date formattedSunTime = new Date();
        try {
            // If parsing fails, the fallback is the current moment, so its hour and minute are
            // used.
            formattedSunTime = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(getCurrentTime());
        copyHoursAndMinutes(currentTime, formattedSunTime);
        return currentTime.getTime();
    }

    /**
     * Returns the name of the current weekday.
     */
    public static String getCurrentDay() {
        return formatter.format(getInstance().getCurrentTime());
    }

    /**
     * Refreshes the time by querying telnet
     */
    private class AutoRefreshTimer extends TimerTask {
        @Override
        public void run() {
            querySystemNaturalTime();
            querySystemCurrentTime();
        }
    }

    /**
     * To fetch sys current period
     */
    private void startTimer() {
        if (mTimer == null)
            mTimer = new Timer();
        // Every 300000 ms, that is 5 minutes, with the first run 5 minutes after start. This
        // matches RATE_OF_CURRENT_TIME_UPDATE in seconds.
        mTimer.scheduleAtFixedRate(new AutoRefreshTimer(), 300000, 300000);
    }

}
