package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;

/**
 * Area object for HWI projects. An HWI area is usually an entire floor in a building.
 * Floors are usually subdivided into Rooms, so most of the area must be deeper down the chain.
 *
 */
public class HWIArea extends Area {

    private int mID;

    public HWIArea(DradalorDomainObject parent, String name, int id)
    {
        super(parent, name);
        setID(id);
        // A floor-level area holds rooms, so it is never a leaf; HWIRoom overrides this after
        // construction.
        mLeafArea = false;
    }
    
    /**
     * Adds a room to this area.
     * @param room The room to be added.
     */
    public void addRoom(HWIRoom room) {
    	// Rooms are kept in the inherited area list, so they are reachable through the ordinary
    	// Area traversal.
    	getAreas().add(room);
   	}
    
    /**
     * Get the ID for this area.
     * @return The internal ID for this area. 
     */
    public int getID() {
		return mID;
	}

    /**
     * Sets the internal ID of this area
     * @param ID 
     */
	public void setID(int ID) {
		mID = ID;
	}
	
	/**
	 * Returns this area's name.
	 * @return The name of this area.
	 */
	@Override
	public String getName() {
		return mName;
	}
	
	/**
	 * Sets this area's name.
	 * @param name
	 */
	@Override
	public void setName(String name) {
		mName=name;
	}
		
}
