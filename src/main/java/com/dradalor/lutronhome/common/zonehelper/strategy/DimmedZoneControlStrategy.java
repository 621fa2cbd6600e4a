package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;

/**
 * Interface for all actions that control a dimmed zone
 *
 */
public interface DimmedZoneControlStrategy {
	
	/**
	 * Turns the dimmer on
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOn(DimmedZoneControlHelper helper);
	
	/**
	 * Turns the dimmer off
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void turnOff(DimmedZoneControlHelper helper);
	
	/**
	 * Goes to a specific level on the dimmer 
	 * @param helper the ZoneControlHelper that sent the request
	 * @param level the dimmer level
	 */
	public void goToLevel(DimmedZoneControlHelper helper, int level);
	
	/**
	 * Raises the level of the dimmer
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void raise(DimmedZoneControlHelper helper);
	
	/**
	 * Lowers the level of the dimmer
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void lower(DimmedZoneControlHelper helper);
	
	/**
	 * Stops raising or lowering the dimmer 
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void stop(DimmedZoneControlHelper helper);
	
	/**
	 * Queries the zone level
	 * @param helper the ZoneControlHelper that sent the request
	 */
	public void zoneLevelQuery(DimmedZoneControlHelper helper);
	
	/**
	 * Handles an update from the integration system
	 * @param helper the ZoneControlHelper that sent the request
	 * @param msg the message given by the integration system
	 */
	public void handleZoneUpdate(DimmedZoneControlHelper helper, Message msg);
}
