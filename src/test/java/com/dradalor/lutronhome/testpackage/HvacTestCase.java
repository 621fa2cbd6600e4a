/*
 * Unit tests for the HVAC model created with a null parent. Each setpoint test writes one value
 * and reads it back: max and min heat, max and min cool, heat-cool delta, or temperature units.
 * The last test attaches five schedules and only checks that the schedule list exists.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACSchedule;

import junit.framework.TestCase;

public class HvacTestCase extends TestCase {

	private HVAC testHvacObject;

	@Override
	protected void setUp() throws Exception {
		// Recreated before every test method, so a value set in one test never carries into
		// another.
		testHvacObject = new HVAC(null, "Test Hvac Object");
		super.setUp();
	}

	public void testHvacObjectNotNull() {
		assertNotNull(testHvacObject);
	}

	public void testMaxHeatPoint(){
		testHvacObject.setMaxHeatSet(68);
		int retrievedVal = testHvacObject.getMaxHeatSet();
		// assertEquals(true, a == b) reports only true versus false on failure, not the two
		// numbers. The remaining setpoint tests use the same pattern.
		assertEquals(true, 68 == retrievedVal );
	}

	public void testMaxCoolSet(){
		testHvacObject.setMaxCoolSet(82);
		int retrievedVal = testHvacObject.getMaxCoolSet();
		assertEquals(true, 82 == retrievedVal );
	}

	public void testMinHeatSet(){
		testHvacObject.setMinHeatSet(72);
		int retrievedVal = testHvacObject.getMinHeatSet();
		// Values are checked one at a time on separate objects. A min heat of 72 and a max heat of
		// 68 from different tests are never compared with each other.
		assertEquals(true, 72 == retrievedVal );
	}

	public void testMinCoolSet(){
		testHvacObject.setMinCoolSet(62);
		int retrievedVal = testHvacObject.getMinCoolSet();
		assertEquals(true, 62 == retrievedVal );
	}

	public void testHeatCoolDelta(){
		testHvacObject.setHeatCoolDelta(4);
		int retrievedVal = testHvacObject.getHeatCoolDelta();
		assertEquals(true, 4 == retrievedVal );
	}

	public void testTemperatureUnits(){
		testHvacObject.setTemperatureUnits(1);
		int retrievedVal = testHvacObject.getTemperatureUnits();
		assertEquals(true, 1 == retrievedVal );
	}

	// Verify Schedules for HVACs
	public void testSchedulesForHvac(){
		HVACSchedule hvacSchedulesObj1 = new HVACSchedule(testHvacObject, "Schedule Obj 1", 1, "TRUE");
		HVACSchedule hvacSchedulesObj2 = new HVACSchedule(testHvacObject, "Schedule Obj 2", 2, "TRUE");
		// The schedules carry numbers 1 to 5, with a mix of TRUE and FALSE strings. The assertion
		// below checks only non-null, not size or order.
		HVACSchedule hvacSchedulesObj3 = new HVACSchedule(testHvacObject, "Schedule Obj 3", 3, "FALSE");
		HVACSchedule hvacSchedulesObj4 = new HVACSchedule(testHvacObject, "Schedule Obj 4", 4, "TRUE");
		HVACSchedule hvacSchedulesObj5 = new HVACSchedule(testHvacObject, "Schedule Obj 5", 5, "FALSE");

		// Test addSchedule
		testHvacObject.addSchedule(hvacSchedulesObj1);
		testHvacObject.addSchedule(hvacSchedulesObj2);
		testHvacObject.addSchedule(hvacSchedulesObj3);
		testHvacObject.addSchedule(hvacSchedulesObj4);
		testHvacObject.addSchedule(hvacSchedulesObj5);

		// getSchedules for Hvac should not be null
		assertNotNull(testHvacObject.getSchedules());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
