/*
 * Tests the Project model through the object returned by Project.getInstance() rather than a newly
 * constructed one, covering areas, root-area lookup, export date and time, time clocks and HVACs.
 * Because setUp fetches the project instead of building it and clears nothing, state added by one
 * test is not reset by setUp, so count assertions can depend on what earlier tests left behind.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;

import junit.framework.TestCase;

/**
 * The Class ProjectTestCase.
 */
public class ProjectTestCase extends TestCase {

	/** The test project obj. */
	private Project testProjectObj;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		testProjectObj = Project.getInstance();
		super.setUp();

	}

	/**
	 * Test project not null.
	 */
	public void testProjectNotNull() {
		assertNotNull(testProjectObj);
	}

	/**
	 * Test areas for project.
	 */
	public void testAreasForProject() {
		Area areaObj1 = new Area(testProjectObj, "Area Obj 1");
		Area areaObj2 = new Area(testProjectObj, "Area Obj 2");
		Area areaObj3 = new Area(testProjectObj, "Area Obj 3");
		// addArea receives only each area's name; the Area objects are used here just to supply
		// those names.
		testProjectObj.addArea(areaObj1.getName());
		testProjectObj.addArea(areaObj2.getName());
		testProjectObj.addArea(areaObj3.getName());
		assertNotNull(testProjectObj.getAreas());
		// If getRootArea throws SystemNotLoadedException, the empty catch swallows it and the name
		// assertion is skipped, so the test still passes; a wrong name still fails, because the
		// assertion error is not caught.
		try {
			assertEquals("Area Obj 3", testProjectObj.getRootArea().getName());
		} catch (SystemNotLoadedException e) {
		}
	}

	/**
	 * Test root area not null.
	 */
	public void testRootAreaNotNull() {	
		testProjectObj.getAreas().clear();
		try {
			testProjectObj.getRootArea();
		} catch (SystemNotLoadedException e) {
		}
		// The catch above discards any exception, so the only real check is that the project
		// reports not loaded after the area list was cleared.
		assertEquals(false, testProjectObj.isLoaded());
	}

	/**
	 * Test export date.
	 */
	public void testExportDate() {
		testProjectObj.setExportDate("09/26/2011");
		assertEquals("09/26/2011",testProjectObj.getExportDate());
	}

	/**
	 * Test export time.
	 */
	public void testExportTime() {
		testProjectObj.setExportTime("21:09");
		assertEquals("21:09", testProjectObj.getExportTime());
	}

	/**
	 * Test export time stamp.
	 */
	public void testExportTimeStamp() {
		testProjectObj.setExportDate("09/26/2011");
		testProjectObj.setExportTime("21:09");
		// getExportDateAndTime is expected to join the date and the time with a single comma and
		// no space.
		assertEquals("09/26/2011,21:09", testProjectObj.getExportDateAndTime());
	}

	/**
	 * Test time clocks in project.
	 */
	public void testTimeClocksInProject() {
		TimeClock timeClockObj = new TimeClock(null,"SampleTimeClock");
		testProjectObj.addTimeclock(timeClockObj);
		assertNotNull(testProjectObj.getTimeClockList());
		assertEquals(1, testProjectObj.getNumberOfTimeClocks());
	}

	/**
	 * Test hvacs in area.
	 */
	public void testHvacsInArea() {
		HVAC hvacObj = new HVAC(testProjectObj,"SampleHVACObj");
		testProjectObj.addHVAC(hvacObj);
		assertNotNull(testProjectObj.getHVACs());
		assertEquals(1,testProjectObj.getHVACs().size());
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
