package com.dradalor.lutronhome.common.zonehelper;

/**
 * Provides helper methods for determining boundaries (ex: upper
 * and lower bound) as well as what actions should update
 * the level 
 *
 */
public class ZoneControlLevelHelper {
	
	/**
	 * Checks if the level is in bounds
	 * @param level the level
	 * @return true if the level is within 0-100, otherwise false.
	 */
	public static boolean isLevelInBounds(int level){
		return ((level >= 0) && (level <= 100));
	}
	
	/**
	 * Checks if the level is at the lower bound (0)
	 * @param level the level
	 * @return true if the level is 0 or less, otherwise false.
	 */
	public static boolean isLevelAtLowerBound(int level){
		return (level <= 0);
	}
	
	/**
	 * Checks if the level is at the upper bound (100)
	 * @param level the level
	 * @return true if the level is 100 or greater, otherwise false.
	 */
	public static boolean isLevelAtUpperBound(int level){
		return (level >= 100);
	}
	
	/**
	 * Checks if the given action should update the level
	 * @param action the action number
	 * @return true if the action is "1" or "30"
	 */
	public static boolean shouldUpdateLevelForAction(String action){
		return ("1".equals(action) || "30".equals(action));
	}

}
