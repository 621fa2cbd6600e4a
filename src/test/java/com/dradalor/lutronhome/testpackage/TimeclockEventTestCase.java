/*
 * Tests WeeklyTimeClockEvent by setting each property through its setter, often from text, and
 * checking the value read back. setUp builds a fresh TimeClock with one mode and a new event on it
 * before every test, so no test sees another's changes.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;

import java.util.List;

import junit.framework.TestCase;

public class TimeclockEventTestCase extends TestCase {

	private WeeklyTimeClockEvent testTimeClockEvent;

	@Override
	protected void setUp() throws Exception {
		// The clock has a null parent; the "Normal" mode added here is the one named later in
		// testMode.
		TimeClock timeClock = new TimeClock(null, "Time Clock");
		timeClock.addMode("Normal", 0);
		testTimeClockEvent = new WeeklyTimeClockEvent(timeClock , "Test TimeClock Event");
		super.setUp();
	}

	public void testTimeClockEventNotNull() {
		assertNotNull(testTimeClockEvent);
	}

	public void testName() {
		testTimeClockEvent.setName("Test TimeClock Event");
		assertEquals("Test TimeClock Event", testTimeClockEvent.getName());
	}

	public void testType() {
		// The text "Fixed" is expected to select the Fixed offset type.
		testTimeClockEvent.setType("Fixed");
		assertEquals(DradalorConstant.OffsetType.Fixed, testTimeClockEvent.getOffsetType());
	}

	public void testTime() {
		// The test expects "23:11" to come back as 23 hours and 11 minutes.
		testTimeClockEvent.setTime("23:11");
		assertEquals(23, testTimeClockEvent.getHours());
		assertEquals(11, testTimeClockEvent.getMinutes());
	}

	public void testEventNumber(){
		testTimeClockEvent.setEventNumber(2);
		assertEquals(2, testTimeClockEvent.getEventNumber());
	}

	public void testDays(){
		// An empty string is expected to give no days, and the full comma-separated week to give
		// seven, one per name.
		testTimeClockEvent.setDays("");
		assertEquals(0, testTimeClockEvent.getDays().size());
		testTimeClockEvent.setDays("Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday");
		assertEquals(7, testTimeClockEvent.getDays().size());
	}

	public void testMode(){
		testTimeClockEvent.setModes("Normal");
		assertEquals("Normal", testTimeClockEvent.getModesString());
	}

	public void testVariableEvent(){
		testTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunrise);
		assertEquals(DradalorConstant.VariableEvent.Sunrise, testTimeClockEvent.getVariableEvent());
	}

	public void testOffset(){
		// A leading plus sign is expected to mark the offset as After the event, and "+02:00" to
		// give 2 offset hours.
		testTimeClockEvent.setOffset("+02:00");
		assertEquals(DradalorConstant.OffsetType.After, testTimeClockEvent.getOffsetType());
		assertEquals(2, testTimeClockEvent.getOffsetHours());
	}

	public void testActionForButton(){
		// Four actions, each owned by the event and given a different ActionType, are added; the
		// test then checks only that getActions returns a list.
		Action actionObj = new Action(testTimeClockEvent, "ActionObj1");
		actionObj.setActionType(ActionType.PRESS);
		Action actionObj2 = new Action(testTimeClockEvent, "ActionObj2");
		actionObj2.setActionType(ActionType.HOLD);
		Action actionObj3 = new Action(testTimeClockEvent, "ActionObj3");
		actionObj3.setActionType(ActionType.RELEASE);
		Action actionObj4 = new Action(testTimeClockEvent, "ActionObj4");
		actionObj4.setActionType(ActionType.DOUBLETAP);

		testTimeClockEvent.addAction(actionObj);
		testTimeClockEvent.addAction(actionObj2);
		testTimeClockEvent.addAction(actionObj3);
		testTimeClockEvent.addAction(actionObj4);

		List<Action> actionList = testTimeClockEvent.getActions();

		assertNotNull(actionList);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
