/*
 * Contract for Venetian blind zones, which have two axes, lift and tilt. Each axis has open,
 * close, go-to-level, and raise, lower and stop methods. handleZoneUpdate applies a reply to the
 * helper, and zoneLevelQuery requests the current state; both QS strategies in this package
 * implement it.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;

/**
 * Interface for control Venetian Zones
 */
public interface VenetianZoneControlStrategy {

    void open(VenetianZoneControlHelper helper);
    void close(VenetianZoneControlHelper helper);
    void goToLevel(VenetianZoneControlHelper helper, int level);
    void raise(VenetianZoneControlHelper helper);
    void lower(VenetianZoneControlHelper helper);
    void stop(VenetianZoneControlHelper helper);
    void openTilt(VenetianZoneControlHelper helper);
    void closeTilt(VenetianZoneControlHelper helper);
    void goToLevelTilt(VenetianZoneControlHelper helper, int level);
    void raiseTilt(VenetianZoneControlHelper helper);
    void lowerTilt(VenetianZoneControlHelper helper);
    void stopTilt(VenetianZoneControlHelper helper);
    void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg);
    void zoneLevelQuery(VenetianZoneControlHelper helper);

}
