/*
 * List of tracked buttons, typed as an ITrackableList for the storage strategy.
 */
package com.dradalor.lutronhome.common.tracking.model;

import java.util.ArrayList;

public class TrackableButtonList extends ArrayList<TrackableButton> implements ITrackableList {

}
