/*
 * Tests the ShadeGroup model on a fresh group with a null parent built in setUp: the integration
 * id round trip, the shade type's default and changes, and the scene collection.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;

import junit.framework.TestCase;

/**
 * The Class ShadeGroupTestCase.
 */
public class ShadeGroupTestCase extends TestCase {

	/** The test shade group obj. */
	private ShadeGroup testShadeGroupObj;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		testShadeGroupObj = new ShadeGroup(null, "Test ShadeGroup Object");
		super.setUp();
	}

	/**
	 * Test shade group not null.
	 */
	public void testShadeGroupNotNull() {
		assertNotNull(testShadeGroupObj);
	}

	/**
	 * Test integration id.
	 */
	public void testIntegrationID() {
		testShadeGroupObj.setIntegrationId(24);
		int retVal = testShadeGroupObj.getIntegrationId();
		assertEquals(24, retVal);
	}

	/**
	 * Test shade group type.
	 */
	public void testShadeGroupType() {
		// A new group must report ROLLER before any setter runs; the enum values are compared by
		// identity with ==.
		assertEquals(true, ShadeGroupType.ROLLER==testShadeGroupObj.getShadeGroupType());
		testShadeGroupObj.setShadeGroupType(ShadeGroupType.VENETIAN);
		assertEquals(true, ShadeGroupType.VENETIAN==testShadeGroupObj.getShadeGroupType());
		testShadeGroupObj.setShadeGroupType(ShadeGroupType.MOTOR);
		assertEquals(true, ShadeGroupType.MOTOR==testShadeGroupObj.getShadeGroupType());
	}

	/**
	 * Test scene for shade groups.
	 */
	public void testSceneForShadeGroups() {
		Scene testSceneObj = new Scene(testShadeGroupObj,"SampleSceneObj");
		// The scene names this group as its parent, yet it must still be added with addSceneObj;
		// with one scene added, get(0) must return it.
		testShadeGroupObj.addSceneObj(testSceneObj);
		assertNotNull(testShadeGroupObj.getScenes());
		assertEquals("SampleSceneObj", testShadeGroupObj.getScenes().get(0).getName());

		Scene testSceneObj1 = new Scene(testShadeGroupObj,"SampleSceneObj1");
		// A second, differently named scene must raise the count to 2.
		testShadeGroupObj.addSceneObj(testSceneObj1);
		assertEquals(2,testShadeGroupObj.getScenes().size());
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
