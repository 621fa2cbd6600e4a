/*
 * Contract for an on/off zone: switch it on or off through its helper, apply an incoming reply
 * message, and request its current level.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;

/**
 * Interface for control Switched Zones
 */
public interface SwitchedZoneControlStrategy {

    void turnOff(SwitchedZoneControlHelper helper);
    void turnOn(SwitchedZoneControlHelper helper);
    void handleZoneUpdate(SwitchedZoneControlHelper helper, Message msg);
    void zoneLevelQuery(SwitchedZoneControlHelper helper);

}
