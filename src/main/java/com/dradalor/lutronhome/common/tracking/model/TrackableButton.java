/*
 * Tracks one button by its parent device's integration id and its component number, which form
 * both its private row data and its default unique id.
 */
package com.dradalor.lutronhome.common.tracking.model;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

public class TrackableButton extends TrackableObjectBase {

    private int mParentId;
    private int mComponentNumber;

    public TrackableButton() {

    }

    public TrackableButton(Button button) {
        // The button's parent must be a Device, or this cast throws ClassCastException.
        mParentId = ((Device) button.getParent()).getIntegrationId();
        mComponentNumber = button.getComponentID();
    }

    public int getParentId() {
        return mParentId;
    }

    public int getComponentNumber() {
        return mComponentNumber;
    }

    public void setParentId(int id) {
        mParentId = id;
    }

    public void setComponentNumber(int componentNumber) {
        mComponentNumber = componentNumber;
    }

    @Override
    protected String getPrivateData() {
        return mParentId + getDelimiter() + mComponentNumber;
    }

    @Override
    public String getUniqueId() {
        // Built only while the id is empty, so an id set earlier is kept; parent 12 and component
        // 3 give 12-3.
        if (mUniqueId.isEmpty()) {
            setUniqueId(mParentId + "-" + mComponentNumber);
        }
        return mUniqueId;
    }
}
