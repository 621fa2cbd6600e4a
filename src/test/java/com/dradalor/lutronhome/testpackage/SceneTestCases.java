/*
 * Tests the Scene model: setUp gives each test a new Scene with a null parent, and the tests check
 * the scene number, the multiple-usage flag and how presets are stored.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.Scene;

import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * The Class SceneTestCases.
 */
public class SceneTestCases extends TestCase {

	/** The test scene obj. */
	private Scene testSceneObj;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// The null first argument is the scene's parent; none of these tests needs one.
		testSceneObj=new Scene(null, "Test Scene Object");
		super.setUp();
	}

	/**
	 * Test scene not null.
	 */
	public void testSceneNotNull() {
		assertNotNull(testSceneObj);
	}

	/**
	 * Test scene number.
	 */
	public void testSceneNumber() {
		testSceneObj.setSceneNumber(4);
		assertEquals(4, testSceneObj.getSceneNumber());
	}

	/**
	 * Test is multiple used.
	 */
	public void testIsMultipleUsed() {
		// The flag is set to true before it is read, so a wrong default of false would not be
		// caught here.
		testSceneObj.setMultipleUsage(true);
		assertEquals(true, testSceneObj.isMultipleUsage());
	}

	/**
	 * Test presets for scene.
	 */
	public void testPresetsForScene() {
		Preset presetObj1 = new Preset(testSceneObj,"Preset Obj 1");
		Preset presetObj2 = new Preset(testSceneObj,"Preset Obj 2");
		Preset presetObj3 = new Preset(testSceneObj,"Preset Obj 3");
		ArrayList<Preset> presetList = new ArrayList<Preset>();
		presetList.add(presetObj1);
		presetList.add(presetObj2);
		presetList.add(presetObj3);
		testSceneObj.setPresets(presetList);
		assertNotNull(testSceneObj.getPresets());
		assertEquals(3, testSceneObj.getPresets().size());
		
		Preset presetObj4 = new Preset(testSceneObj,"Preset Obj 4");
		Preset presetObj5 = new Preset(testSceneObj,"Preset Obj 5");
		Preset presetObj6 = new Preset(testSceneObj,"Preset Obj 6");
		// addPresetToCollection must append to the same collection that setPresets installed, so
		// the total expected below is 3 + 3 = 6; if the added presets went anywhere else, the
		// count would differ.
		testSceneObj.addPresetToCollection(presetObj4);
		testSceneObj.addPresetToCollection(presetObj5);
		testSceneObj.addPresetToCollection(presetObj6);
		
		assertNotNull(testSceneObj.getPresets());
		assertEquals(6, testSceneObj.getPresets().size());

	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
