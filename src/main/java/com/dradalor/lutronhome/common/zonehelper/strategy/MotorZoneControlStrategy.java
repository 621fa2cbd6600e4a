/*
 * Declares what a motor zone strategy offers: raise, lower and stop, plus sending a level query
 * and handling its reply, each acting on a MotorZoneControlHelper.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;

public interface MotorZoneControlStrategy
{
    void raise(MotorZoneControlHelper helper);
    void lower(MotorZoneControlHelper helper);
    void stop(MotorZoneControlHelper helper);
    void handleZoneUpdate(MotorZoneControlHelper helper, Message msg);
    void zoneLevelQuery(MotorZoneControlHelper helper);
}
