/*
 * List of tracked zones, typed as an ITrackableList for the storage strategy.
 */
package com.dradalor.lutronhome.common.tracking.model;

import java.util.ArrayList;

public class TrackableZoneList extends ArrayList<TrackableZone> implements ITrackableList {

}
