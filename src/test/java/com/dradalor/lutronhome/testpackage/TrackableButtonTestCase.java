/*
 * Checks that TrackableButton's four setters store values that the matching getters return;
 * setLastTimeUsed is read back through getLastUsedTime.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.tracking.model.TrackableButton;

import junit.framework.TestCase;

public class TrackableButtonTestCase extends TestCase {
	
	private TrackableButton trackableButton;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		trackableButton = new TrackableButton();
	}
	
	public void testSettersAndGetters() {
		// Distinct values 1, 6, 10 and 16 make a getter that reads the wrong field fail.
		trackableButton.setParentId(1);
		trackableButton.setComponentNumber(6);
		trackableButton.setLastTimeUsed(10);
		trackableButton.setNumberOfUses(16);
		
		assertEquals(1, trackableButton.getParentId());
		assertEquals(6, trackableButton.getComponentNumber());
		assertEquals(10, trackableButton.getLastUsedTime());
		assertEquals(16, trackableButton.getNumberOfUses());
	}
}
