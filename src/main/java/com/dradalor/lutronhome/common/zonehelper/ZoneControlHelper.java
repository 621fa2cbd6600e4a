package com.dradalor.lutronhome.common.zonehelper;

import android.view.View;

import com.dradalor.lutronhome.model.Zone;

import java.util.Hashtable;

/**
 * Contract between a zone's UI and its control strategy. Strategies call back through getZone and
 * updateZoneLevel, and updateZoneLevel may run off the UI thread.
 */
public interface ZoneControlHelper {
    /**
     * Sets a zone level and updates the UI accordingly
     */
    public void updateZoneLevel(int zoneLevel);

    /**
     * Configures the UI for the given zone
     */
    public void configureUIForZone(Zone zone);

    /**
     * Gets the zone assigned to this helper. May return null.
     */
    public Zone getZone();

    /**
     * Initializes the helper with the given view
     */
    public void init(View view);

    /**
     * Handles a zone update received from the server
     */
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones);

    /**
     * Gets the integration id of the zone assigned to this controller
     */
    public int getIntegrationId();
    
    /**
     * Tells the app to request the zone level from the server
     */
    public void queryZoneLevel();
    
    /**
     * Indicates if the app should use the "pd"/"pt"/"pe" build/lock system 
     * or if the app should just send a PROC command
     * @return true if the app should send a PROC command
     */
    public boolean shouldSendProcCommands();

	/**
	 * Reports whether this zone has been used.
	 */
	public boolean wasZoneUsed();

	/**
	 * Tells the zone control helper not to deal with lock build commands
	 * @param setZoneBuildLocked whether the zone build is locked
	 */
	public void setZoneBuildLocked(boolean setZoneBuildLocked);
}
