package com.dradalor.lutronhome.common;

import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDOList;

import java.util.ArrayList;

/**
 * Helper class for tracking Areas lists for lights, shades, fans and keypads.
 * You should always check the hasLights, hasShades, hasFans and hasKeypads properties of the Area so this fetches
 * only those Areas that have these components.
 * 
 */
public class AreaListHelper {

    /**
     * Refreshes the areas list from the given parent areas
     * 
     * @param listToUpdate
     *            - original list of areas
     * @return - refreshed list of areas.
     */
    public static ArrayList<Area> refreshAreaList(ArrayList<Area> listToUpdate, DradalorDOList<Area> parentAreas) {
        return getRefreshedAreaList(listToUpdate, parentAreas);
    }

    /**
     * @param listToUpdate
     *            - original list of areas
     * @return - refreshed list of areas.
     */
    private static ArrayList<Area> getRefreshedAreaList(ArrayList<Area> listToUpdate, DradalorDOList<Area> parentAreas) {
        // THIS CLEARS THE LIST
        listToUpdate.clear();
        // Unprogrammed integration buttons are hidden by default here, unlike the keypad list
        // which shows them by default.
        boolean shouldShowUnprogrammedIntegrationButtons = PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext()).getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", false);
        for (Area area : parentAreas) {

            // An area is listed if it has any controllable content; areas with none are omitted.
            if (area.hasLights() || area.hasShades() || area.hasFans() || area.hasKeypads() || area.hasIntegrationButtons(shouldShowUnprogrammedIntegrationButtons) || area.hasHvacs()) {
                listToUpdate.add(area);
            }
        }

        return listToUpdate;
    }
    
    public static ArrayList<Area> refreshAreaListForKeypads(ArrayList<Area> listToUpdate, DradalorDOList<Area> parentAreas)
    {
    	// Default true: keypad screens show unprogrammed integration buttons unless the user turns
    	// them off.
    	boolean shouldShowUnprogrammedIntegrationButtons = PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext()).getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", true);
    	listToUpdate.clear();
    	for (Area area : parentAreas) {
    		if (area.hasKeypads() || area.hasIntegrationButtons(shouldShowUnprogrammedIntegrationButtons)) {
    			listToUpdate.add(area);
    		}
    	}
    	
    	return listToUpdate;
    }

    /**
     * Gets all the descendant areas from an area that have lights and shades.
     * 
     * @param parentArea
     * @return - List of all Descendant Areas that have Lights and/or Shades
     */
    public static DradalorDOList<Area> getDescendantLightShadeAreas(Area parentArea) {
        // Only direct child areas are checked, not deeper descendants; contains prevents
        // duplicates.
        DradalorDOList<Area> areasList = new DradalorDOList<Area>();
        for (Area ar : parentArea.getAreas()) {
            if (areaHasProgrammableZones(ar)) {
                if (!areasList.contains(ar)) {
                    areasList.add(ar);
                }
            }
        }

        return areasList;
    }

    public static boolean areaHasProgrammableZones(Area area) {
        return area.hasLights() || area.hasShades();
    }
}
