/*
 * Holds the state every tracked item shares, namely system id, use count, last-use day value,
 * stored rank and unique id, and writes it as one comma-separated row with subclass data from
 * getPrivateData in the middle. The rank changes only through setRank or updateRank, and compareTo
 * orders items by it.
 */
package com.dradalor.lutronhome.common.tracking.model;

import com.dradalor.lutronhome.common.tracking.RankCalculator;

public abstract class TrackableObjectBase implements ITrackable, Comparable<TrackableObjectBase> {

    private static final String DELIMITER = ", ";

    private int mSystemId;
    private int mUses = 0;
    private int mLastTimeUsed = 0;
    private double mRank = 0;
    protected String mUniqueId = "";

    protected abstract String getPrivateData();

    protected String getDelimiter() {
        return DELIMITER;
    }

    public int getSystemId() {
        return mSystemId;
    }

    public void setSystemId(int systemId) {
        mSystemId = systemId;
    }

    public int getNumberOfUses() {
        return mUses;
    }

    public int getLastUsedTime() {
        return mLastTimeUsed;
    }

    @Override
    public void setNumberOfUses(int uses) {
        mUses = uses;
    }

    @Override
    public void setLastTimeUsed(int days) {
        mLastTimeUsed = days;
    }

    @Override
    public String getRawData() {
        // Row order is system id, unique id, private data, uses, day value, then the rank with six
        // decimals and a CRLF; calling getUniqueId here may fill an empty id.
        return mSystemId + getDelimiter() + getUniqueId() + getDelimiter() + getPrivateData() + getDelimiter() + mUses + getDelimiter()
                + mLastTimeUsed + getDelimiter() + String.format("%f", getRank()) + "\r\n";
    }

    @Override
    public double getRank() {
        return mRank;
    }

    @Override
    public void setRank(double rank) {
        mRank = rank;
    }

    @Override
    public void updateRank() {
        // Setting uses or the day value leaves the stored rank as it was until this is called.
        setRank(RankCalculator.calculateRank(mUses, mLastTimeUsed));
    }

    @Override
    public int compareTo(TrackableObjectBase compareTrackable) {
        double diff = getRank() - compareTrackable.getRank();
        // Equal ranks fall back to the day value difference; otherwise only the sign is returned,
        // so a 0.2 gap gives 1, not 0.
        return diff == 0 ? getLastUsedTime() - compareTrackable.getLastUsedTime() : (int)Math.signum(diff);
    }

    @Override
    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }
}
