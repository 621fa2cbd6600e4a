/*
 * Tests HVACEvent round trips for the heat and cool setpoints, the event number and an "HH:MM"
 * time string. It also checks the enabled flag, which is set with an int and read back as a
 * boolean.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVACEvent;

import junit.framework.TestCase;

public class HvacEventTestCase extends TestCase {

	private HVACEvent testHvacEventObj;
	
	@Override
	protected void setUp() throws Exception {
		testHvacEventObj = new HVACEvent(null, "Test HvacEvent");
		super.setUp();
	}
	
	public void testHvacEventNotNull() {
		assertNotNull(testHvacEventObj);
	}
	
	public void testHeatSetpoint() {

		testHvacEventObj.setHeatSetpoint(65);
		assertEquals(65, testHvacEventObj.getHeatSetpoint() );
	}
	
	public void testCoolSetpoint() {

		testHvacEventObj.setCoolSetpoint(76);
		assertEquals(76, testHvacEventObj.getCoolSetpoint() );
	}
	
	public void testEventNumber() {

		testHvacEventObj.setEventNumber(3);
		assertEquals(3, testHvacEventObj.getEventNumber() );
	}
	
	public void testEventEnabled() {

		// setEventEnabled(1) must read back as true. disableEvent and enableEvent then switch the
		// same flag off and on again.
		testHvacEventObj.setEventEnabled(1);
		assertEquals(true, testHvacEventObj.getEventEnabled() );
		
		testHvacEventObj.disableEvent();
		assertEquals(false, testHvacEventObj.getEventEnabled() );
		
		testHvacEventObj.enableEvent();
		assertEquals(true, testHvacEventObj.getEventEnabled() );
		
	}
	
	public void testEventTime() {

		testHvacEventObj.setEventTime("09:00");
		assertEquals("09:00", testHvacEventObj.getEventTime() );
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
