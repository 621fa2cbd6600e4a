package com.dradalor.lutronhome.common;

import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Logs certain data
 */
public class Logger {
    /**
     * Message types to be logged
     */
    public enum logMessageType {
        sent, received, debug,
    }

    /**
     * Unmodifiable after static init, so reads from synchronized and unsynchronized callers share
     * one fixed map.
     */
    private static final Map<logMessageType, String> sLogMessagePrefix;
    static {
        Map<logMessageType, String> tempMap = new HashMap<logMessageType, String>();
        tempMap.put(logMessageType.debug, "DEBUG:"); //$NON-NLS-1$
        tempMap.put(logMessageType.received, "RX:"); //$NON-NLS-1$
        tempMap.put(logMessageType.sent, "TX:"); //$NON-NLS-1$
        sLogMessagePrefix = Collections.unmodifiableMap(tempMap);
    }

    // File base name, current time, file output
    private final String mLogDirectory;
    /**
     * Prefix of each file name; the minute-resolution timestamp and ".txt" are appended, so two
     * starts within one minute append to the same file.
     */
    private final String mBaseLogFileName;
    /**
     * One shared Time instance reused for every timestamp; callers reach it through the
     * synchronized logMessage methods.
     */
    private final Time mCurrentTime;
    /**
     * Null until startLogging opens a file; every write checks it, so logging before start or
     * after a failed start only reaches logcat.
     */
    private FileOutputStream mLogFileOutput;
    private static final String LOG_FILE_SUFFIX = ".txt"; //$NON-NLS-1$

    // Date formats
    private static final String DATE_FORMAT_LOG_FILE_NAME = "%Y-%m-%d %H.%M";  //$NON-NLS-1$
    /**
     * Entry stamp such as "03-14 09.26.53"-style month-day and time, without the year, to keep
     * lines short.
     */
    private static final String DATE_FORMAT_LOG_FILE_ENTRY = "%m-%d %T";  //$NON-NLS-1$

    /**
     * Constructor, initializes class and saves directory name and base file name
     *
     * @param logDirectory
     *            Directory where the log files are saved
     * @param baseLogFileName
     *            Base log file name
     */
    public Logger(String logDirectory, String baseLogFileName) {
        mLogDirectory = logDirectory;
        mBaseLogFileName = baseLogFileName;
        mCurrentTime = new Time();
    }

    /**
     * Users should call this first to start the log, creates the file and writes data
     *
     * @param messageToLog
     *            Initial message to be logged
     * @return True if log was started correctly, false otherwise
     */
    public boolean startLogging(String messageToLog) {
        // Stays true only when external storage exists and the file opens; a write failure inside
        // the header is swallowed by logMessage and does not change it.
        boolean fileCreated = true;

        // Create the log file
        File sdCard = GeneralHelper.getExternalStorageLocation();
        if (sdCard != null) {
            // mLogDirectory is appended as raw text, so it must begin with a path separator.
            File logDirectory = new File(sdCard.getAbsolutePath() + mLogDirectory);
            // If the directory doesn't exist create it
            logDirectory.mkdirs();

            // For example base "Session" at 14:05 gives "Session 2024-01-02 14.05.txt".
            File logFile = new File(logDirectory, mBaseLogFileName + " " + getCurrentDateTime(DATE_FORMAT_LOG_FILE_NAME)  //$NON-NLS-1$
                    + LOG_FILE_SUFFIX);
            try {
                // Append mode keeps earlier entries if a file of the same name already exists.
                mLogFileOutput = new FileOutputStream(logFile, true /* append */);

                // Header lines identify app, device and time zone before the caller's first
                // message.
                logMessage(logMessageType.debug, GeneralHelper.appVersionInfo());
                logMessage(logMessageType.debug, GeneralHelper.deviceInfo());
                logMessage(logMessageType.debug, Build.MANUFACTURER + " " + Build.MODEL); //$NON-NLS-1$
                logMessage(logMessageType.debug, TimeZone.getDefault().getDisplayName());
                logMessage(logMessageType.debug, "================================"); //$NON-NLS-1$
                logMessage(logMessageType.debug, messageToLog);
            }
            catch (FileNotFoundException e) {
                fileCreated = false;
            }
        }
        else {
            fileCreated = false;
        }

        return fileCreated;
    }

    /**
     * Users should call this after writing the last message to the log
     *
     * @param messageToLog
     *            Final message to be logged
     */
    public void stopLogging(String messageToLog) {
        try {
            // Written before close so the final message reaches the file.
            logMessage(logMessageType.debug, messageToLog);

            if (mLogFileOutput != null) {
                // The field is not cleared, so any later logMessage call writes to a closed stream
                // and its IOException is only printed.
                mLogFileOutput.close();
            }

            // Cleanup existing log files
            new LogFileCleanUpTask().start();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call with type of message and message to log. The logger will check the type and add appropriate prefix
     *
     * @param messageType
     *            Type of message
     * @param messageToLog
     *            Message to log
     */
    public synchronized void logMessage(logMessageType messageType, String messageToLog) {
        // Logcat receives the message even when no file is open.
        Log.d("LHC Log", getTextForLogMessageType(messageType) + messageToLog); //$NON-NLS-1$

        try {
            if (mLogFileOutput != null) {
                mLogFileOutput.write((getCurrentDateTime(DATE_FORMAT_LOG_FILE_ENTRY) + " " //$NON-NLS-1$
                        + getTextForLogMessageType(messageType) + messageToLog + "\n").getBytes()); //$NON-NLS-1$

                // Flush the contents of the stream
                mLogFileOutput.flush();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call with the message to log
     *
     * @param messageToLog
     *            Message to log
     */
    public synchronized void logMessage(String messageToLog) {
        try {
            if (mLogFileOutput != null) {
                // Raw text with no timestamp or type prefix, and nothing goes to logcat.
                mLogFileOutput.write((messageToLog + "\n").getBytes()); //$NON-NLS-1$

                // Flush the contents of the stream
                mLogFileOutput.flush();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get log text for type
     *
     * @param messageType
     *            Type of message
     * @return String corresponding to given type
     */
    private String getTextForLogMessageType(logMessageType messageType) {
        return sLogMessagePrefix.get(messageType);
    }

    /**
     * Get current time as string according to format given
     *
     * @param dateFormat
     *            Format
     * @return Date and time as string
     */
    private String getCurrentDateTime(String dateFormat) {
        // Empty only if mCurrentTime were null, which the constructor never leaves it.
        String retVal = "";

        if (mCurrentTime != null) {
            mCurrentTime.setToNow();
            retVal = mCurrentTime.format(dateFormat);
        }

        return retVal;
    }

    /**
     * Deletes files in the log directory that are older than 3 months
     */
    private class LogFileCleanUpTask extends Thread {
        @Override
        public void run() {
            File sdCard = GeneralHelper.getExternalStorageLocation();
            if (sdCard != null) {
                File logDirectory = new File(sdCard.getAbsolutePath() + mLogDirectory);
                // If the directory exists
                if (logDirectory.exists()) {
                    // Calculate oldest allowable date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // Cutoff is three calendar months before now, measured by file modification
                    // time.
                    cal.add(Calendar.MONTH, -3);
                    Long maxTimeStamp = cal.getTimeInMillis();

                    // Check all files in the directory
                    String[] files = logDirectory.list();
                    // list() returns null when the directory cannot be read; the loop is skipped
                    // then.
                    if (files != null) {
                        for (String file : files) {
                            File logFile = new File(logDirectory.getAbsolutePath() + "/" + file); //$NON-NLS-1$

                            // If file modification date is earlier than the oldest allowable date, delete it
                            if (logFile.lastModified() < maxTimeStamp) {
                                logFile.delete();
                            }
                        }
                    }
                }
            }
        }
    }
}
