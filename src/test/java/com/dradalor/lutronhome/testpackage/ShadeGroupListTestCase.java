package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.ShadeGroup;

import junit.framework.TestCase;

/**
 * The Class ShadeGroupListTestCase.
 */
public class ShadeGroupListTestCase extends TestCase {

	/** The test shade group list. */
	private DradalorDOList<ShadeGroup> testShadeGroupList;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// A fresh, empty list per test keeps the index checks below independent of other tests.
		testShadeGroupList = new DradalorDOList<ShadeGroup>();
		super.setUp();
	}

	/**
	 * Test shade group list not null.
	 */
	public void testShadeGroupListNotNull() {
		assertNotNull(testShadeGroupList);
	}

	/**
	 * Test addition of shade group.
	 */
	public void testAdditionOfShadeGroup() {
		ShadeGroup shadeGroupObj1 = new ShadeGroup(null, "Foyer Shades");
		ShadeGroup shadeGroupObj2 = new ShadeGroup(null, "Bed Room Shades");
		ShadeGroup shadeGroupObj3 = new ShadeGroup(null,
				"Dining Shades");
		testShadeGroupList.add(shadeGroupObj1);
		testShadeGroupList.add(shadeGroupObj2);
		testShadeGroupList.add(shadeGroupObj3);
		// The expected order is sorted by name, not insertion order: Bed Room, Dining, Foyer. So
		// DradalorDOList must keep its items sorted on add.
		assertEquals("Bed Room Shades", testShadeGroupList.get(0).getName());
		assertEquals("Foyer Shades", testShadeGroupList.get(2).getName());
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
