package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.tracking.model.ITrackable;
import com.dradalor.lutronhome.common.tracking.model.ITrackableList;
import com.dradalor.lutronhome.model.DradalorDomainObject;

import java.util.List;

/**
 * Common contract for managers that count how often domain objects are used and persist those
 * counts per system.
 */
public interface TrackableObjectManagerStrategy
{

	/*
	 * Loads the tracked objects of the given system from the DB.
	 */
	public void load(int systemId);
	
	/*
	 * This transcends systems and returns all information stored in the DB regarding 
	 * the objects
	 */
	public List loadAll();

	/*
	 * Writes the tracked object to the DB, either as a new entry or as an update of an existing one.
	 */
	public void write(ITrackable trackable);
	
	/*
	 * Retrieves the entire list of tracked swiper objects
	 */
	public ITrackableList getTrackables();

	/*
	 * An update function that takes in a domain object and determines if it needs to be created or
	 * if an existing object needs to be updated.
	 */
	public ITrackable update(DradalorDomainObject object);

	/*
	 * Returns the original object that the trackable is meant to represent
	 */
	public DradalorDomainObject getObjectForTrackable(ITrackable trackable);

	/*
	 * Gets the text for a header to be placed in the raw data dump
	 */
	public String getRawHeader();

}
