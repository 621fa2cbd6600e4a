/*
 * Tracks whether the processor's compile-date reply matches the timestamp of the stored XML. A
 * caller sends getDBTimestampQuery, stores the known timestamp with setTimestamp, feeds reply text
 * to checkForStatus, then reads done and status. Both reads reset their flag, so each result is
 * reported once and later reads return the defaults until the next reply.
 */
package com.dradalor.lutronhome.manager.strategy;

import android.util.Log;

import com.dradalor.lutronhome.common.GeneralHelper;

import org.apache.commons.lang3.StringUtils;

public class HWIInterimXmlUpdateStrategy implements InterimXmlUpdateStrategy {

    private static final String DB_TIMESTAMP_QUERY_COMMAND = "GETDATES";
    private static final String NEWLINE = "\r\n";
    private static final String TAG = "HWIXmlUpdateStrat";
    private static final String DB_TIMESTAMP_RESPONSE = "Compile Date: ";
    /**
     * Set by checkForStatus and cleared by done.
     */
    private boolean mDone = false;
    /**
     * Defaults to true and is put back to true once status reports false.
     */
    private boolean mStatus = true;
    /**
     * "Compile Date: " plus the last timestamp given, or null before setTimestamp is called.
     */
    private String mTimestampToken;


    private static class SingletonHolder {
        private static final HWIInterimXmlUpdateStrategy INSTANCE = new HWIInterimXmlUpdateStrategy();
    }

    public static HWIInterimXmlUpdateStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HWIInterimXmlUpdateStrategy() {

    }

    @Override
    public boolean done() {
        // Returns true only once for each completed check, then clears the flag.
        boolean result = false;
        if (mDone) {
            result = true;
            mDone = false;
        }

        return result;
    }

    @Override
    public boolean status() {
        boolean result = true;
        if (!mStatus) {
            result = false;
            mStatus = true;
        }

        return result;
    }

    @Override
    public String getDBTimestampQuery() {
        return DB_TIMESTAMP_QUERY_COMMAND;
    }

    @Override
    public void checkForStatus(String chatter) {

        // The stored token is checked first: a reply with the same compile date gives status
        // false, and any other compile-date reply gives status true.
        if (mTimestampToken != null && chatter.contains(mTimestampToken)) {

            mDone = true;
            mStatus = false;

        } else if (chatter.contains(DB_TIMESTAMP_RESPONSE)) {

            mDone = true;
            mStatus = true;

        } else {
            Log.d(TAG, "checkForStatus error, chatter has no timestamp, going to try next time");
        }
    }

    @Override
    public void setTimestamp(String timestamp) {
        // Builds the full reply text expected when the processor's date equals the stored one.
        mTimestampToken = GeneralHelper.concatenateString(DB_TIMESTAMP_RESPONSE + timestamp);
    }

    @Override
    public boolean updateDefaultSystemTimestamp(String chatter) {
        return false;
    }

    @Override
    public String formatForTimestamp(String chatter){

        // The added CRLF gives substringBetween an end marker when the chatter has no line break,
        // so "Compile Date: X" yields "X".
        String workString = chatter + NEWLINE;

        String dateTime = StringUtils.substringBetween(workString, DB_TIMESTAMP_RESPONSE, NEWLINE);

        // Text without the compile-date prefix yields an empty string, not null.
        return (dateTime == null ? "" : dateTime.trim());
    }

}
