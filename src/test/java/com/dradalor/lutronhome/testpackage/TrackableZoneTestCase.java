/*
 * Checks that TrackableZone stores an integration id, last-used time and use count through setters
 * and returns them from the getters, on a fresh instance per test.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.tracking.model.TrackableZone;

import junit.framework.TestCase;

public class TrackableZoneTestCase extends TestCase {
	
	private TrackableZone trackableZone;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		trackableZone = new TrackableZone();
	}
	
	public void testSettersAndGetters() {
		// Distinct values expose any swapped field.
		trackableZone.setIntegrationId(1);
		trackableZone.setLastTimeUsed(10);
		trackableZone.setNumberOfUses(16);
		
		assertEquals(1, trackableZone.getIntegrationId());
		assertEquals(10, trackableZone.getLastUsedTime());
		assertEquals(16, trackableZone.getNumberOfUses());
	}
}
