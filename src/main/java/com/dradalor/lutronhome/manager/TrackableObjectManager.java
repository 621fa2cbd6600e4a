/*
 * Builds text dumps of zone and button usage-tracking records and returns the most-used zones and
 * buttons, handing storage to the zone and button strategy singletons. getRawData walks every
 * record a strategy loads, and prefixes the name only on records for the current system.
 * updateAndWriteToDB adds one to a record's use count, stamps it with a day number from
 * calculateDay, reranks it and writes it back through the same strategy.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.tracking.model.ITrackable;
import com.dradalor.lutronhome.manager.strategy.TrackableButtonManagerStrategy;
import com.dradalor.lutronhome.manager.strategy.TrackableObjectManagerStrategy;
import com.dradalor.lutronhome.manager.strategy.TrackableZoneManagerStrategy;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class TrackableObjectManager {

	/**
	 * Day zero for calculateDay, so last-use times are stored as whole-day counts after it.
	 */
	private static final LocalDate beginningDate = new LocalDate(2015,6,21);
	private final static String TAG = TrackableObjectManager.class.getSimpleName();
	
	/**
	 * The holder class is only loaded on the first getInstance call, so the single instance is
	 * created lazily and without explicit locking.
	 */
	private static class SingletonHolder {
		private static final TrackableObjectManager INSTANCE = new TrackableObjectManager();
	}
	
	public static TrackableObjectManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private TrackableObjectManager(){
		// for instantiation privacy
	}
	
	public void loadZonesAndButtons(int theSystemId){
		
	}
	
	public String getRawZoneData(){
		return getRawData(TrackableZoneManagerStrategy.getInstance());
	}
	
	public String getRawButtonData(){
		return getRawData(TrackableButtonManagerStrategy.getInstance());
	}
	
	/**
	 * Starts from the strategy header and appends each record, so an empty load returns just the
	 * header.
	 */
	private String getRawData(TrackableObjectManagerStrategy strategy){
	
		String rawTrackableData = strategy.getRawHeader();
		for (Object obj : strategy.loadAll()){
			ITrackable trackable = (ITrackable) obj;
			// Only records whose system id matches the loaded system get a "name: " prefix, but
			// every record's raw data is appended, whichever system it belongs to.
			if(trackable.getSystemId() == SystemManager.getInstance().getCurrentLoadedSystemID()){
				rawTrackableData += strategy.getObjectForTrackable(trackable).getName() + ": ";
			}
			rawTrackableData += trackable.getRawData();
		}
		
		return rawTrackableData;
	}
	
	public void trackObjectUse(Zone theObject){
	}
	
	public void trackObjectUse(Button theObject){
	}

	public ArrayList<Zone> getMostUsedZones(int numberToReturn){
		return TrackableZoneManagerStrategy.getInstance().getTopZones(numberToReturn);
	}
	
	public ArrayList<Button> getMostUsedButtons(int numberToReturn){
		return TrackableButtonManagerStrategy.getInstance().getTopButtons(numberToReturn);
	}

	private void updateAndWriteToDB(DradalorDomainObject theObject, TrackableObjectManagerStrategy strategy){
		
		DebugLog.getInstance().debugLog(TAG + " saving trackable object " + theObject.getFullPath());
		
		// The strategy returns the tracking record for the domain object, and that record is
		// changed in place before being written.
		ITrackable trackable = strategy.update(theObject);
		trackable.setNumberOfUses(trackable.getNumberOfUses() + 1);
		trackable.setLastTimeUsed(calculateDay());
		// Rank is recomputed only after the use count and the last-used day change, so it reflects
		// both new values.
		trackable.updateRank();
		strategy.write(trackable);
	}

    /**
	 * Calculate the number of days since the beginning date.
	 */
	private int calculateDay(){
		// Whole days from beginningDate to today; a today equal to beginningDate gives 0, and each
		// later day adds 1.
		return Days.daysBetween(beginningDate, LocalDate.now()).getDays();
	}
}
