package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;

/**
 * Fan actions. Each speed is a fixed level sent to the zone. Implementations report the result
 * back through helper.updateZoneLevel.
 */
public interface FanZoneControlStrategy {
	
	/**
	 * Turns the fan on and sets it to high
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOnHigh(FanZoneControlHelper helper);
	
	/**
	 * Turns the fan on and sets it to medium-high
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOnMediumHigh(FanZoneControlHelper helper);
	
	/**
	 * Turns the fan on and sets it to medium
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOnMedium(FanZoneControlHelper helper);
	
	/**
	 * Turns the fan on and sets it to low
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOnLow(FanZoneControlHelper helper);
	
	/**
	 * Turns the fan off and sets it to off
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOff(FanZoneControlHelper helper);
	
	/**
	 * Queries the zone for the current level
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void zoneLevelQuery(FanZoneControlHelper helper);
	
	/**
	 * Handles an update from the client based on the given message
	 * @param helper the ZoneControlHelper that sent the request
	 * @param msg the message that contains the update
	 */
	public void handleZoneUpdate(FanZoneControlHelper helper, Message msg);

}
