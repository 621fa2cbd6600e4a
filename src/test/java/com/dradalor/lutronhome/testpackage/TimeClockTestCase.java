/*
 * Tests the TimeClock model on a new clock built in setUp with a null parent and a fixed name,
 * covering the integration id, the name, weekly events and modes.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;

import junit.framework.TestCase;

/**
 * The Class TimeClockTestCase.
 */
public class TimeClockTestCase extends TestCase {

	/** The test time clock. */
	private TimeClock testTimeClock;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		testTimeClock=new TimeClock(null,"Test TimeClock Object");
		super.setUp();
	}

	/**
	 * Test time clock not null.
	 */
	public void testTimeClockNotNull() {
		assertNotNull(testTimeClock);
	}

	/**
	 * Test integration id.
	 */
	public void testIntegrationID() {
		testTimeClock.setIntegrationId(34);
		int retVal=testTimeClock.getIntegrationId();
		assertEquals(34,retVal);
	}

	/**
	 * Test name.
	 */
	public void testName() {
		// The name comes straight from the constructor argument in setUp; no setter is called
		// first.
		assertEquals("Test TimeClock Object",testTimeClock.getName());
	}

	/**
	 * Test time clock event.
	 */
	public void testTimeClockEvent() {
		WeeklyTimeClockEvent timeClockEventObj1 = new WeeklyTimeClockEvent(testTimeClock,"Time clock Event Obj 1");
		WeeklyTimeClockEvent timeClockEventObj2 = new WeeklyTimeClockEvent(testTimeClock,"Time clock Event Obj 2");
		WeeklyTimeClockEvent timeClockEventObj3 = new WeeklyTimeClockEvent(testTimeClock,"Time clock Event Obj 3");
		// These names repeat the ones given to the constructors, so the check on index 0 passes
		// whether the constructor or setName stores the name.
		timeClockEventObj1.setName("Time clock Event Obj 1");
		timeClockEventObj2.setName("Time clock Event Obj 2");
		timeClockEventObj3.setName("Time clock Event Obj 3");
		testTimeClock.addTimeClockEvent(timeClockEventObj1);
		testTimeClock.addTimeClockEvent(timeClockEventObj2);
		testTimeClock.addTimeClockEvent(timeClockEventObj3);
		assertNotNull(testTimeClock.getAllTimeClockEvents());
		// Index 0 must hold the first event added, so addTimeClockEvent must keep call order at
		// least for the first item.
		assertEquals("Time clock Event Obj 1", testTimeClock.getTimeClockEvent(0).getName());
	}

	/**
	 * Test time clock modes.
	 */
	public void testTimeClockModes() {
		testTimeClock.addMode("Away",0);
		testTimeClock.addMode("Suspend",1);
		testTimeClock.addMode("Normal",2);
		// Only a non-null mode collection is asserted; neither the three names nor their numbers 0
		// to 2 are read back.
		assertNotNull(testTimeClock.getModes());
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
