/*
 * Holds one HVAC status as int arrays keyed by HVACUpdate and converts them to typed values.
 * Getters first create a zeroed array for a missing key, so an unset field reads as 0, and enum
 * getters fall back to their invalid constant when fromValue returns null. Setters replace the key
 * with a one-element array. SETPOINTS differs: it is a two-element array with heat at index 0 and
 * cool at index 1, written in place. setState copies every array from another state, while
 * addUpdate stores the caller's array itself.
 */
package com.dradalor.lutronhome.communication;

import com.dradalor.lutronhome.common.HVACCallStatus;
import com.dradalor.lutronhome.common.HVACHelper;

import java.util.EnumMap;
import java.util.Set;

public class HVACState {

    public HVACHelper.HvacOperatingMode getMode() {

        // An unset mode reads as 0 and goes through fromValue like any other value.
        nullCheckThenPutEmpty(HVACUpdate.OP_MODE, 1);
        final int modeint = mMap.get(HVACUpdate.OP_MODE)[0];
        HVACHelper.HvacOperatingMode out = HVACHelper.HvacOperatingMode.fromValue(modeint);
        if (out == null) {
            out = HVACHelper.HvacOperatingMode.invalid;
        }
        return out;
    }

    public void setMode(HVACHelper.HvacOperatingMode mode) {

        putOneItem(HVACUpdate.OP_MODE, mode.getValue());
    }

    public boolean getEcoModeOn() {

        nullCheckThenPutEmpty(HVACUpdate.ECO_MODE, 1);
        // 2 means on; 1 and the default 0 both read as off.
        return (mMap.get(HVACUpdate.ECO_MODE)[0] == 2);
    }

    public HVACHelper.FanMode getFanMode() {

        nullCheckThenPutEmpty(HVACUpdate.FAN_MODE, 1);

        final int modeint = mMap.get(HVACUpdate.FAN_MODE)[0];
        HVACHelper.FanMode out = HVACHelper.FanMode.fromValue(modeint);
        if (out == null) {
            out = HVACHelper.FanMode.invalid;
        }
        return out;
    }

    public int getScheduleMode() {

        nullCheckThenPutEmpty(HVACUpdate.SCHEDULE_MODE, 1);
        return mMap.get(HVACUpdate.SCHEDULE_MODE)[0];
    }

    public void setScheduleMode(int mode) {

        putOneItem(HVACUpdate.SCHEDULE_MODE, mode);
    }

    public int getSystemMode() {

        nullCheckThenPutEmpty(HVACUpdate.SYSTEM_MODE, 1);
        return mMap.get(HVACUpdate.SYSTEM_MODE)[0];
    }

    public void setSystemMode(int mode) {

        putOneItem(HVACUpdate.SYSTEM_MODE, mode);
    }

    public HVACCallStatus getCallStatus() {

        nullCheckThenPutEmpty(HVACUpdate.CALL_STATUS, 1);
        HVACCallStatus callStatus;
        callStatus = HVACCallStatus.fromValue(mMap.get(HVACUpdate.CALL_STATUS)[0]);
        if (callStatus == null) {
            callStatus = HVACCallStatus.invalid;
        }
        return callStatus;
    }

    public void setCallStatus(int callStatus) {

        putOneItem(HVACUpdate.CALL_STATUS, callStatus);
    }

    public void setFanMode(HVACHelper.FanMode mode) {

        putOneItem(HVACUpdate.FAN_MODE, mode.getValue());
    }

    public void setEcoMode(boolean on) {

        setModeThatUses1ForOffAnd2ForOn(HVACUpdate.ECO_MODE, on);
    }

    public int[] getBothSetPoints() {

        // Unlike the other getters this does not create the entry, so it returns null until a
        // setpoint is written, and it hands out the live array.
        return mMap.get(HVACUpdate.SETPOINTS);
    }

    public void setHeatSetPoint(int temp, boolean singleSetpoint) {

        // With singleSetpoint both slots get temp, e.g. setHeatSetPoint(70, true) leaves [70, 70];
        // otherwise only index 0 changes.
        nullCheckThenPutEmpty(HVACUpdate.SETPOINTS, 2);
        mMap.get(HVACUpdate.SETPOINTS)[0] = temp;
        if (singleSetpoint) {
            mMap.get(HVACUpdate.SETPOINTS)[1] = temp;
        }
    }

    public int getHeatSetPoint() {

        nullCheckThenPutEmpty(HVACUpdate.SETPOINTS, 2);
        return mMap.get(HVACUpdate.SETPOINTS)[0];
    }

    public int getCoolSetPoint() {

        nullCheckThenPutEmpty(HVACUpdate.SETPOINTS, 2);
        return mMap.get(HVACUpdate.SETPOINTS)[1];
    }

    public void setCoolSetPoint(int temp, boolean singleSetpoint) {

        nullCheckThenPutEmpty(HVACUpdate.SETPOINTS, 2);
        // Mirror of setHeatSetPoint: writes index 1, and also index 0 in single-setpoint mode.
        mMap.get(HVACUpdate.SETPOINTS)[1] = temp;
        if (singleSetpoint) {
            mMap.get(HVACUpdate.SETPOINTS)[0] = temp;
        }
    }

    public int getCurrentTemperature() {

        nullCheckThenPutEmpty(HVACUpdate.TEMPERATURE, 1);
        return mMap.get(HVACUpdate.TEMPERATURE)[0];
    }

    public void setCurrentTemperature(int temp) {

        putOneItem(HVACUpdate.TEMPERATURE, temp);
    }

    /**
     * Keys absent from otherState keep their current values here; each copied array is new, so
     * later edits to either state do not affect the other.
     */
    public void setState(HVACState otherState) {

        for (HVACUpdate update : otherState.mMap.keySet()) {
            final int[] copiedArray = new int[otherState.mMap.get(update).length];
            System.arraycopy(otherState.mMap.get(update), 0, copiedArray, 0, copiedArray.length);
            mMap.put(update, copiedArray);
        }
    }

    /**
     * Returns the map's live key view, which reflects later puts.
     */
    public Set<HVACUpdate> contents() {
        return mMap.keySet();
    }

    public void addUpdate(HVACUpdate command, int[] values) {
        // The array is stored without copying, so later changes by the caller show in this state.
        mMap.put(command, values);
    }

    private void nullCheckThenPutEmpty(HVACUpdate item, int size) {

        if (mMap.get(item) == null) {
            // Java zero-fills new arrays, which gives every missing field a default of 0.
            final int[] vals = new int[size];
            assert(vals[0] == 0);   // Defaults
            mMap.put(item, vals);
        }
    }

    private void putOneItem(HVACUpdate item, int value) {

        // Replaces any previous array for the key, whatever its length.
        final int[] values = {value};
        mMap.put(item, values);
    }

    private void setModeThatUses1ForOffAnd2ForOn(HVACUpdate mode, boolean on) {

        int putval;
        if (on) {
            putval = 2;
        } else {
            putval = 1;
        }
        putOneItem(mode, putval);
    }

    public void validateSetpoints(int minHeatSet, int maxHeatSet, int minCoolSet, int maxCoolSet) {

        //preconditions
        if (mMap.get(HVACUpdate.SETPOINTS) == null) {
            // Nothing to clamp when no setpoints were ever stored.
            return;
        }

        // Both values are read before any write, so each bound is checked against the original
        // value; e.g. heat 50 with range 55 to 90 becomes 55, and cool 95 with range 60 to 90
        // becomes 90.
        int heatSetPoint = mMap.get(HVACUpdate.SETPOINTS)[0];
        int coolSetPoint = mMap.get(HVACUpdate.SETPOINTS)[1];

        if (heatSetPoint < minHeatSet) {
            mMap.get(HVACUpdate.SETPOINTS)[0] = minHeatSet;
        }
        if(heatSetPoint > maxHeatSet) {
            mMap.get(HVACUpdate.SETPOINTS)[0] = maxHeatSet;
        }
        if(coolSetPoint < minCoolSet) {
            mMap.get(HVACUpdate.SETPOINTS)[1] = minCoolSet;
        }
        if(coolSetPoint > maxCoolSet) {
            mMap.get(HVACUpdate.SETPOINTS)[1] = maxCoolSet;
        }
    }

    // Mapping from field to values
    private final EnumMap<HVACUpdate, int[]> mMap =
            new EnumMap<HVACUpdate, int[]>(HVACUpdate.class);

    /**
     * Keys of the state map; each carries a fixed code from getValue, and the codes are not
     * contiguous.
     */
    public enum HVACUpdate {

        TEMPERATURE         (1),
        SETPOINTS           (2),
        OP_MODE             (3),
        FAN_MODE            (4),
        ECO_MODE            (5),
        ECO_OFFSET          (6),
        SCHEDULE_MODE       (7),
        SYSTEM_MODE         (11),
        CALL_STATUS         (14);

        private final int val;

        HVACUpdate(int value) {

            val = value;
        }

        public int getValue() {

            return val;
        }
    }

    /**
     * Pairs each system mode with the int returned by getValue.
     */
    public enum HVACSystemMode {

        NORMAL(1),
        AWAY(2),
        GreenMode(3);

        private final int mValue;

        HVACSystemMode(int value) {

            mValue = value;
        }

        public int getValue() {

            return mValue;
        }
    }
}
