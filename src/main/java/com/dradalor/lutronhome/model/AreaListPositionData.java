/*
 * Holds a mutable pair of ints for an area list: a first visible position and a top position, set
 * together through the constructor or one at a time through the setters.
 */
package com.dradalor.lutronhome.model;

public class AreaListPositionData {

    private int mFirstVisibleAreaListPosition;
    private int mTopPositionofAreaList;

    /**
     * No range checks are made, so negative values are stored exactly as given.
     */
    public AreaListPositionData(int firstVisibleAreaListPosition, int topPositionofAreaList) {
        mFirstVisibleAreaListPosition = firstVisibleAreaListPosition;
        mTopPositionofAreaList = topPositionofAreaList;
    }

    /**
     * @return the mFirstVisibleAreaListPosition
     */
    public int getFirstVisibleAreaListPosition() {
        return mFirstVisibleAreaListPosition;
    }

    /**
     * @param firstVisibleAreaListPosition the mFirstVisibleAreaListPosition to set
     */
    public void setFirstVisibleAreaListPosition(int firstVisibleAreaListPosition) {
        this.mFirstVisibleAreaListPosition = firstVisibleAreaListPosition;
    }

    /**
     * @return the mTopPositionofAreaList
     */
    public int getTopPositionofAreaList() {
        return mTopPositionofAreaList;
    }

    /**
     * @param topPositionofAreaList the mTopPositionofAreaList to set
     */
    public void setTopPositionofAreaList(int topPositionofAreaList) {
        this.mTopPositionofAreaList = topPositionofAreaList;
    }

}
