/*
 * Contract for driving a shade zone through its helper. It covers open, close, go to a level,
 * start or stop motion, apply an incoming reply message, and request the current level.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;

/**
 * Interface for control Shade Zones
 */
public interface ShadeZoneControlStrategy {

    void open(ShadeZoneControlHelper helper);
    void close(ShadeZoneControlHelper helper);
    void goToLevel(ShadeZoneControlHelper helper, int level);
    void raise(ShadeZoneControlHelper helper);
    void lower(ShadeZoneControlHelper helper);
    void stop(ShadeZoneControlHelper helper);
    void handleZoneUpdate(ShadeZoneControlHelper helper, Message msg);
    void zoneLevelQuery(ShadeZoneControlHelper helper);

}
