/*
 * Tests a GreenModeStep with a null parent, created in setUp after super.setUp. It checks the
 * name, a step number stored and returned as a string, and that a preset added through
 * addPresetToCollection comes back first from getPresets.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.Preset;

import junit.framework.TestCase;

public class GreenModeStepTestCase extends TestCase {

	private GreenModeStep testGreenModeStep;

	public GreenModeStepTestCase(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testGreenModeStep = new GreenModeStep(null,"TestGreenModeStep");
	}

	public void testGreenModeStepNotNull() {
		assertNotNull(testGreenModeStep);
	}

	public void testGreenModeStepForName() {
		assertEquals("TestGreenModeStep", testGreenModeStep.getName() );
	}

	public void testGreenModeStepForStepNumber() {
		testGreenModeStep.setStepNumber("16");
		assertEquals("16", testGreenModeStep.getStepNumber() );
	}

	public void testPresetAdditionInGreenModeStepDO() {
		
		// The preset names the step as its parent and is then also added to the step's collection.
		Preset testPresetObj = new Preset(testGreenModeStep,"SampleTestPreset");
		testGreenModeStep.addPresetToCollection(testPresetObj);
		assertNotNull(testGreenModeStep.getPresets());
		assertEquals("Name does not matches. Hence Error with Adding of the Presets in the Action Object.",((Preset) testGreenModeStep.getPresets().get(0)).getName(),"SampleTestPreset");
		
	}

}
