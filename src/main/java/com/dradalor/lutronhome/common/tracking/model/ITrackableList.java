/*
 * Marker type for the zone and button tracking lists; it declares nothing.
 */
package com.dradalor.lutronhome.common.tracking.model;

public interface ITrackableList {
}
