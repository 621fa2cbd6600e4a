/*
 * Round-trip tests for a PresetAssignment made with a null parent. Each test sets one property
 * (tilt, delay, fade, target integration id, number or level) and reads it back.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.PresetAssignment;

import junit.framework.TestCase;

public class PresetAssignmentTestCase extends TestCase {

	private PresetAssignment testPresetAssignmentObj;

	@Override
	protected void setUp() throws Exception {
		testPresetAssignmentObj = new PresetAssignment(null, "Test Preset Assignment Obj");
		super.setUp();
	}

	public void testPresetAssignmentNotNull() {
		assertNotNull(testPresetAssignmentObj);
	}

	public void testTiltForPresetAssignment() {
		testPresetAssignmentObj.setTilt(34.0f);
		// Tilt is set as the float 34.0 but must equal Integer 34 when read back, so the getter
		// hands back an Integer rather than the float.
		assertEquals(Integer.valueOf(34), testPresetAssignmentObj.getTilt());
	}

	public void testDelayForPresetAssignment() {
		// Delay and fade are compared as plain strings, so the "00:00:04.00" text must come back
		// character for character.
		testPresetAssignmentObj.setDelay("00:00:04.00");
		assertEquals("00:00:04.00", testPresetAssignmentObj.getDelay());
	}

	public void testFadeForPresetAssignment() {
		testPresetAssignmentObj.setFade("00:00:05.00");
		assertEquals("00:00:05.00", testPresetAssignmentObj.getFade());
	}

	public void testIntegrationID() {
		testPresetAssignmentObj.setTargetIntegrationId(34);
		int retVal = testPresetAssignmentObj.getTargetIntegrationId();
		assertEquals(34, retVal);
	}

	public void testNumberForPresetAssignment() {
		testPresetAssignmentObj.setNumber(2);
		int retVal = testPresetAssignmentObj.getNumber();
		assertEquals(2, retVal);
	}

	public void testLevelForPresetAssignment() {
		testPresetAssignmentObj.setLevel(34.0f);
		// intValue drops any fraction before the zero-tolerance comparison, so this confirms only
		// the whole part 34 of the level.
		assertEquals(34.0, (float)testPresetAssignmentObj.getLevel().intValue(), 0.0);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
