/*
 * Checks DradalorDOList creation and adding Zone objects, each with a null parent.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Zone;

import junit.framework.TestCase;

public class ZoneListTestCase extends TestCase {

	private DradalorDOList<Zone> testZoneList;
	
	@Override
	protected void setUp() throws Exception {
		// A new empty list per test keeps additions from leaking between tests.
		testZoneList = new DradalorDOList<Zone>();
		super.setUp();
	}

	public void testZoneListNotNull() {
		assertNotNull(testZoneList);
	}

	public void testZoneAddition() {
		Zone zoneObj1 = new Zone(null, "Foyer Zone 1");
		Zone zoneObj2 = new Zone(null, "Bedroom Zone 2");
		Zone zoneObj3 = new Zone(null, "Garage Zone 2 ");
							
		testZoneList.add(zoneObj1);
		testZoneList.add(zoneObj2);
		testZoneList.add(zoneObj3);
		
		// The second zone added is expected at index 0; of the three names, "Bedroom Zone 2" is
		// first alphabetically.
		assertEquals("Bedroom Zone 2", testZoneList.get(0).getName());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
