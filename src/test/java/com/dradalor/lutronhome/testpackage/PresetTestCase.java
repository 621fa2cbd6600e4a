/*
 * Tests the Preset model with a null parent. The multiple-usage and shared-scene flags and the
 * shared scene number round-trip through their setters. The assignment list is first replaced with
 * setPresetAssignments and then grown with addPresetAssignment, checking sizes of 3 and then 6.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;

import java.util.ArrayList;

import junit.framework.TestCase;

public class PresetTestCase extends TestCase {

	private Preset testPresetObject;

	@Override
	protected void setUp() throws Exception {
		// A new preset before each test keeps the assignment counts below independent of other
		// tests.
		testPresetObject = new Preset(null, "Test Preset Object");
		super.setUp();
	}

	public void testPresetNotNull() {
		assertNotNull(testPresetObject);
	}

	public void testIsMultipleUsage(){
		testPresetObject.setIsMultipleUsage(true);
		assertEquals(true, testPresetObject.isMultipleUsage());
	}

	public void testIsSharedScene(){
		testPresetObject.setIsSharedScene(true);
		assertEquals(true, testPresetObject.isSharedScene());
	}

	public void testSharedSceneNumber(){
		// 122 is an arbitrary scene number, checked only for an exact round trip.
		testPresetObject.setSharedSceneNumber(122);
		assertEquals(122, testPresetObject.getSharedSceneNumber());
	}

	// Verify presetAssignments for Preset
	public void testPresetAssignmentForPresets() {
		// Create the PresetAssignment objects
		PresetAssignment presetAssignmentObj1 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 1");
		PresetAssignment presetAssignmentObj2 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 2");
		PresetAssignment presetAssignmentObj3 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 3");

		// Test setPresetAssignments
		ArrayList<PresetAssignment> presetAssignmentList = new ArrayList<PresetAssignment>();
		presetAssignmentList.add(presetAssignmentObj1);
		presetAssignmentList.add(presetAssignmentObj2);
		presetAssignmentList.add(presetAssignmentObj3);
		// setPresetAssignments installs three entries. The later size of 6 shows that
		// addPresetAssignment appends to them rather than resetting the list.
		testPresetObject.setPresetAssignments(presetAssignmentList);

		// getPresetAssignments for Preset should not be null
		assertNotNull(testPresetObject.getPresetAssignments());

		// Method getPresetAssignments has an array list of 3 PresetAssignments
		assertEquals(3, testPresetObject.getPresetAssignments().size());

		// Create More PresetAssignment objects
		PresetAssignment presetAssignmentObj4 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 1");
		// These reuse the names of the first three assignments. The final size of 6 shows that
		// same-named assignments are kept as separate entries.
		PresetAssignment presetAssignmentObj5 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 2");
		PresetAssignment presetAssignmentObj6 = new PresetAssignment(testPresetObject,"Preset Assignment Obj 3");

		// Test addPresetAssignment
		testPresetObject.addPresetAssignment(presetAssignmentObj4);
		testPresetObject.addPresetAssignment(presetAssignmentObj5);
		testPresetObject.addPresetAssignment(presetAssignmentObj6);

		// Now size of getPresetAssignments should be 6
		assertNotNull(testPresetObject.getPresetAssignments());
		// 3 from the replaced list plus 3 appended gives 6.
		assertEquals(6, testPresetObject.getPresetAssignments().size());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
