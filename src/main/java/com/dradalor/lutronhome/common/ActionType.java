/*
 * Maps each button action to its integer code and back, through a sparse array filled once when
 * the enum class loads.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.DradalorSparseArray;

public enum ActionType {
    PRESS(3), RELEASE(4), HOLD(5), DOUBLETAP(6), HOLDRELEASE(32), DOUBLETAPRELEASE(33);

    private int value;
    private static final DradalorSparseArray<ActionType> values = new DradalorSparseArray<ActionType>();

    ActionType(int enumVal) {
        value = enumVal;
    }

    static {
        for (ActionType action : values()) {
            values.put(action.value, action);
        }
    }

    public static ActionType getActionType(int i) {
        return values.get(i);
    }

    /**
     * The lookup table is filled only at class load, so after a change getActionType still finds
     * this constant under its original code.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
