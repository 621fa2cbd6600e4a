/*
 * Callback for shade helpers that react to a zero-cross range.
 */
package com.dradalor.lutronhome.common.zonehelper;

public interface HorizontalSheerZeroCrossHandler {
	
	void handleZeroCross(final int range);

}
