/*
 * Tests a GreenMode with a null parent for its name and integration ID. Steps are added straight
 * to the list that getGreenModeStepList returns. The test expects a count of 2 on a later call, so
 * that getter must give back the mode's own list.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.GreenMode;
import com.dradalor.lutronhome.model.GreenModeStep;

import junit.framework.TestCase;

public class GreenModeTestCase extends TestCase {

	private GreenMode testGreenMode;
	
	public GreenModeTestCase(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testGreenMode = new GreenMode(null, "Test GreenMode");
	}

	public void testGreenModeNotNull() {
		assertNotNull(testGreenMode);
	}

	public void testGreenModeForName() {
		assertEquals("Test GreenMode", testGreenMode.getName() );
	}

	public void testGreenModeForIntegrationID() {
		testGreenMode.setIntegrationId(16);
		assertEquals(16, testGreenMode.getIntegrationId() );
	}

	public void testGreenModeStepsInGreenMode() {

		GreenModeStep gms1 = new GreenModeStep(testGreenMode, "GreenModeStep1");
		GreenModeStep gms2 = new GreenModeStep(testGreenMode, "GreenModeStep2");
		
		testGreenMode.getGreenModeStepList().add(gms1);
		testGreenMode.getGreenModeStepList().add(gms2);
		
		assertEquals(2, testGreenMode.getGreenModeStepList().size());
	}

	
}
