/*
 * Unit tests for HVACSchedule built with a null parent HVAC. setUp creates a fresh schedule before
 * each test, so no test sees another's changes. The tests round-trip the schedule number and
 * enabled flag through their setters, then attach two events and check the event list.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;

import junit.framework.TestCase;

public class HvacScheduleTestCase extends TestCase {

	private HVACSchedule testHvacSchedule;

	@Override
	protected void setUp() throws Exception {
		// The arguments are a null parent, a name, schedule number 1 and the string TRUE.
		// testScheduleNumber and testScheduleEnabled overwrite the number and flag through
		// setters.
		testHvacSchedule = new HVACSchedule(null, "Test Hvac Schedule", 1, "TRUE");
		super.setUp();
	}

	public void testHvacScheduleNotNull() {
		assertNotNull(testHvacSchedule);
	}

	public void testScheduleNumber() {
		testHvacSchedule.setScheduleNumber(6);
		assertEquals(6, testHvacSchedule.getScheduleNumber());
	}

	public void testScheduleEnabled() {
		testHvacSchedule.setScheduleEnabled(true);
		assertEquals(true, testHvacSchedule.isScheduleEnabled());
	}

	// Verify Hvac Events for Hvac Schedules
	public void testHvacEventsForHvacSchedules(){
		HVACEvent hvacEventObj1 = new HVACEvent(testHvacSchedule, "Hvac Event Obj 1");
		HVACEvent hvacEventObj2 = new HVACEvent(testHvacSchedule, "Hvac Event Obj 2");
		// Test addEvent
		testHvacSchedule.addEvent(hvacEventObj1);
		// Only non-null is asserted below, so neither the count nor the order of the stored events
		// is verified.
		testHvacSchedule.addEvent(hvacEventObj2);
		// getEvents for HvacSchedules should not be null
		assertNotNull(testHvacSchedule.getEvents());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
