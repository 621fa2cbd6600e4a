/*
 * Tests Zone's integration id accessors and how its output load type sets the UI type, on a zone
 * with a null parent rebuilt before each test.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Zone;

import junit.framework.TestCase;

/**
 * Class for running tests on Zone class.
 */
public class ZoneTestCase extends TestCase {

	private Zone testZoneObj;
	
	@Override
	protected void setUp() throws Exception {
		testZoneObj = new Zone(null, "Test Zone Obj");
		super.setUp();
	}
	
	public void testZoneNotNull() {
		
		assertNotNull(testZoneObj);
	}
	
	public void testIntegrationID() {
		testZoneObj.setIntegrationId(34);
		int retVal = testZoneObj.getIntegrationId();
		
		assertEquals(34, retVal);		
	}

	public void testOutputType() {
		// Each load type is expected to map to one UI type: NON_DIM to SWITCHED, SYSTEM_SHADE to
		// SHADE, VENETIAN_BLIND to VENETIAN and MOTOR to MOTOR.
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.NON_DIM);
		assertEquals(DradalorConstant.LoadTypes.NON_DIM, testZoneObj.getOutputType());
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.SWITCHED);

		// The setter is called again on the same zone, so getUIType must follow the latest load
		// type.
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.SYSTEM_SHADE);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.SHADE);

		testZoneObj.setOutputType(DradalorConstant.LoadTypes.VENETIAN_BLIND);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.VENETIAN);

		testZoneObj.setOutputType(DradalorConstant.LoadTypes.MOTOR);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.MOTOR);
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
