/*
 * Identifies which kind of object, HVAC, timeclock or keypad, is being edited.
 */
package com.dradalor.lutronhome.common;

public enum EditObjectType {
	HVAC,
	Timeclock,
	Keypad
}
