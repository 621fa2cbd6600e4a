package com.dradalor.lutronhome.model;

/**
 * Specific types of shade groups.
 */
public enum ShadeGroupType {
	
	/**
	 * Default for a shade group is ROLLER, not UNKNOWN.
	 */
	UNKNOWN,
	ROLLER,
	VENETIAN,
	MOTOR,
	HORIZONTAL_SHEER;
}
