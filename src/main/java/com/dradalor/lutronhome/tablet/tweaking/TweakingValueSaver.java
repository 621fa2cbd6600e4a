/*
 * Contract for storing one control's tweaking values and returning all stored values.
 */
package com.dradalor.lutronhome.tablet.tweaking;

import java.util.ArrayList;

public interface TweakingValueSaver {
    void updateControlState(TweakingValueHolder controlValueHolder);
    ArrayList<TweakingValueHolder> getControlValues();
}
