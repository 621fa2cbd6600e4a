/*
 * Tracks one zone by its integration id, which serves as both its private row data and its default
 * unique id.
 */
package com.dradalor.lutronhome.common.tracking.model;

import com.dradalor.lutronhome.model.Zone;

public class TrackableZone extends TrackableObjectBase {

    private int mIntegrationId;

    public TrackableZone() {

    }

    public TrackableZone(Zone zone) {
        mIntegrationId = zone.getIntegrationId();
    }

    public int getIntegrationId() {
        return mIntegrationId;
    }

    public void setIntegrationId(int id) {
        mIntegrationId = id;
    }

    @Override
    protected String getPrivateData() {
        return Integer.toString(mIntegrationId);
    }

    @Override
    public String getUniqueId() {
        // Filled only while the id is empty, so an id set earlier wins; integration id 7 gives
        // "7".
        if (mUniqueId.isEmpty()) {
            setUniqueId(Integer.toString(mIntegrationId));
        }
        return mUniqueId;
    }
}
