/*
 * Contract for a shade group preset zone: move to a numbered scene, apply an incoming reply
 * message to the helper, and request the current preset.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;

/**
 * Interface for control Shade Group Preset Zones
 */
public interface ShadeGroupPresetControlStrategy {

    void goToScene(ShadeGroupPresetControlHelper helper,int scene);

    void handleGroupUpdate(ShadeGroupPresetControlHelper helper, Message msg);

    void groupPresetQuery(ShadeGroupPresetControlHelper helper);

}
