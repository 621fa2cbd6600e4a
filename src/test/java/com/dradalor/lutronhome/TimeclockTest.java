package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIAreaMenu;
import com.dradalor.lutronhome.activity.GUITimeClock;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.host.SentCommands;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Timeclocks and the timeclock event editor's zones, tweak and dates screens on the
 * demo systems, each started the way the app starts: the launcher activity, the EULA, a demo system
 * from the systems list, then "Allow editing" in the settings. Commands the app sends to the
 * processor are recorded on their way out of TelnetManager (in demo mode they go no further).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dradalor.lutronhome.manager",
		shadows = SentCommands.class)
public class TimeclockTest {

	/** Each test is a new start of the app: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void noSystemLoaded() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * HWQS: the picker leads to Residence Schedule with its Weekly and Holiday tabs; an event's
	 * switch enables and disables it, and "Run Now" from a holiday event's context menu runs it.
	 */
	@Test
	public void listSwitchesAndRunsEvents() {
		startDemoWithEditing("HWQS Demo");
		openTimeclockTile("First Floor", "Foyer");
		assertTrue(AppHost.visibleText().contains("Normal Events\nResidence Schedule\n"));
		AppHost.tapText("Residence Schedule");
		assertTrue(AppHost.current() instanceof GUITimeClock);
		assertEquals(Arrays.asList("Away Lights Off", "Close Shades", "Evening Lights", "Sunrise Blinds", "Weekday Morning"),
				eventNames(R.id.weekly_timeclock_events_list));

		SentCommands.sent.clear();
		View eveningSwitch = AppHost.rowOf(onTop(), "Evening Lights").findViewById(R.id.timeclock_event_enable_disable);
		AppHost.tap(eveningSwitch);
		AppHost.tap(eveningSwitch);
		assertEquals(Arrays.asList("#TIMECLOCK,160,6,3,1", "#TIMECLOCK,160,6,3,2"), SentCommands.sent);

		AppHost.tapText("Holiday");
		assertEquals(Arrays.asList("Holiday Lights"), eventNames(R.id.holiday_timeclock_events_list));
		assertTrue(AppHost.visibleText().contains("Holiday Lights\nDec 25, Jan 1, Jul 4 | 5:00 PM"));
		AppHost.longPressText("Holiday Lights");
		AppHost.tapText("Run Now");
		assertEquals("#TIMECLOCK,160,5,6", SentCommands.sent.get(2));
	}

	/** HWQS: an event's context menu still runs it after the user has left the app and come back. */
	@Test
	public void contextMenuRunsAnEventAfterReturning() {
		startDemoWithEditing("HWQS Demo");
		openTimeclockTile("First Floor", "Foyer");
		AppHost.tapText("Residence Schedule");
		AppHost.leaveAndReturn();
		SentCommands.sent.clear();
		AppHost.longPressText("Evening Lights");
		AppHost.tapText("Run Now");
		assertEquals(Arrays.asList("#TIMECLOCK,160,5,3"), SentCommands.sent);
	}

	/**
	 * HWQS: after the user has left a timeclock's screen for the temperature screen and opened
	 * the normal events from there, Android rebuilds the first screen from its saved state; it
	 * lists its own timeclock's events.
	 */
	@Test
	public void rebuiltScreenListsItsOwnTimeclock() {
		startDemoWithEditing("HWQS Demo");
		openTimeclockTile("First Floor", "Foyer");
		AppHost.tapText("Residence Schedule");
		Bundle saved = AppHost.leaveAndReturn();
		AppHost.tapItem((ListView) AppHost.current().findViewById(R.id.left_drawer), "Temperature");
		AppHost.tapItem((ListView) AppHost.current().findViewById(R.id.left_drawer), "Events");
		AppHost.tapText("Normal Events");

		GUITimeClock rebuilt = Robolectric.buildActivity(GUITimeClock.class).setup(saved).get();
		assertEquals(Arrays.asList("Away Lights Off", "Close Shades", "Evening Lights", "Sunrise Blinds", "Weekday Morning"),
				eventNames((ListView) rebuilt.findViewById(R.id.weekly_timeclock_events_list)));
	}

	/**
	 * RA2: its one timeclock opens directly, without a Holiday tab; "+" creates a homeowner event with a name and a zone,
	 * the event is renamed, then deleted from its context menu; after each, the list shows the change (the new
	 * event also after the screen is left and opened again).
	 */
	@Test
	public void createEditAndDeleteHomeownerEvent() {
		startDemoWithEditing("RA2 Demo");
		openTimeclockTile("Main Floor", "Kitchen");
		assertTrue(AppHost.current() instanceof GUITimeClock);
		assertFalse(AppHost.visibleText().contains("Holiday"));
		AppHost.tapMenuItem(R.id.action_add);
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // edit mode warning: not live
		rename("Porch Lights");
		AppHost.tap(onTop().findViewById(R.id.lights_layout));
		tapOnTop("Main Floor");
		tapOnTop("Kitchen");
		AppHost.tap(zoneCheckBox("Island Pendants"));
		save();
		TimeClockEvent created = event("Home Schedule", "Porch Lights");
		assertEquals(Arrays.asList(21), targets(created));
		// back on the list, it shows the saved event under the timeclock's title
		assertEquals("Normal Events", AppHost.current().getActionBar().getTitle());
		scrollToEvent("Porch Lights");
		// and after the screen is left and opened again
		AppHost.back();
		tapTimeclockTile();
		assertEquals("Normal Events", AppHost.current().getActionBar().getTitle());
		scrollToEvent("Porch Lights");
		tapOnTop("Porch Lights");
		rename("Porch Lamps");
		save();
		assertEquals("Porch Lamps", created.getName());

		scrollToEvent("Porch Lamps");
		AppHost.longPressText("Porch Lamps");
		AppHost.tapText("Delete");
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(eventNames(R.id.weekly_timeclock_events_list).contains("Porch Lamps"));
		assertFalse(timeclock("Home Schedule").getAllTimeClockEvents().contains(created));
	}

	/**
	 * HWQS: a holiday event created on Normal Events goes to the home owner holiday timeclock, so
	 * it shows on Normal Events' Holiday tab beside the unchanged weekly events, also after the
	 * screen is left and opened again.
	 */
	@Test
	public void holidayEventCreatedOnNormalEventsStaysThere() {
		startDemoWithEditing("HWQS Demo");
		openTimeclockTile("First Floor", "Foyer");
		AppHost.tapText("Normal Events");
		AppHost.tapText("Holiday");
		AppHost.tapMenuItem(R.id.action_add);
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // edit mode warning: not live
		rename("Harvest Night");
		AppHost.tap(onTop().findViewById(R.id.timeclock_event_dates_layout));
		AppHost.tap(onTop().findViewById(R.id.timeclock_dates_add_button));
		((DatePickerDialog) AppHost.dialog()).getDatePicker().updateDate(2030, Calendar.OCTOBER, 5);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.back();
		AppHost.tap(onTop().findViewById(R.id.lights_layout));
		tapOnTop("First Floor");
		tapOnTop("Foyer");
		AppHost.tap(zoneCheckBox("Foyer Sconces"));
		save();
		assertEquals(Arrays.asList(101), targets(event("Home Owner Holiday Events", "Harvest Night")));

		for (int shown = 0; shown < 2; shown++) {
			assertEquals("Normal Events", AppHost.current().getActionBar().getTitle());
			assertEquals(Arrays.asList("Fountain Off", "Fountain On"), eventNames(R.id.weekly_timeclock_events_list));
			AppHost.tapText("Holiday");
			assertEquals(Arrays.asList("Harvest Night"), eventNames(R.id.holiday_timeclock_events_list));
			AppHost.back();
			tapTimeclockTile();
			assertTrue(AppHost.visibleText().contains("Normal Events\nResidence Schedule\n"));
			AppHost.tapText("Normal Events");
		}
	}

	/**
	 * In the zones screen a zone is added and one removed, and a kept zone's level is
	 * tweaked on its own screen; the saved event holds exactly those assignments.
	 */
	@Test
	public void editedZonesReachTheSavedEvent() {
		startDemoWithEditing("HWQS Demo");
		openEvent("Evening Lights");
		AppHost.tap(onTop().findViewById(R.id.lights_layout));
		tapOnTop("First Floor");
		tapOnTop("Foyer");
		AppHost.tap(zoneCheckBox("Foyer Chandelier"));
		AppHost.tap(zoneCheckBox("Foyer Sconces"));
		AppHost.back();
		tapOnTop("Living Room");
		tapOnTop("Living Room Downlights");
		AppHost.tap(onTop().findViewById(R.id.dimmed_zonecontrol_off_button));
		save();

		TimeClockEvent saved = event("Residence Schedule", "Evening Lights");
		assertEquals(Arrays.asList(101, 106), targets(saved));
		assertEquals(0, assignment(saved, 106).getLevel().intValue());
	}

	/**
	 * In the dates screen of the holiday event one date is removed and one picked in the
	 * date picker is added; the saved event has the new dates.
	 */
	@Test
	public void editedDatesReachTheSavedHolidayEvent() {
		startDemoWithEditing("HWQS Demo");
		openTimeclockTile("First Floor", "Foyer");
		AppHost.tapText("Residence Schedule");
		AppHost.tapText("Holiday");
		tapOnTop("Holiday Lights");
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		AppHost.tap(onTop().findViewById(R.id.timeclock_event_dates_layout));
		assertEquals(Arrays.asList("Dec 25", "Jan 1", "Jul 4"), texts(R.id.timeclock_dates_row_text));

		AppHost.tap(AppHost.rowOf(onTop(), "Jan 1").findViewById(R.id.timeclock_dates_row_remove));
		AppHost.tap(onTop().findViewById(R.id.timeclock_dates_add_button));
		DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
		picker.getDatePicker().updateDate(2030, Calendar.MARCH, 17);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Dec 25", "Jul 4", "Mar 17 2030"), texts(R.id.timeclock_dates_row_text));
		AppHost.back();
		save();

		HolidayTimeClockEvent saved = (HolidayTimeClockEvent) event("Residence Schedule", "Holiday Lights");
		assertEquals("Dec 25, Jul 4, Mar 17 2030", saved.getDatesString());
		AppHost.tapText("Holiday");
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Holiday Lights\nDec 25, Jul 4, Mar 17 2030 | 5:00 PM"));
	}

	/**
	 * On a zone's tweak screen, a step of the fade picker reaches the zone's assignment in
	 * the saved event.
	 */
	@Test
	public void fadePickerReachesTheTweakedZone() {
		startDemoWithEditing("HWQS Demo");
		openEvent("Away Lights Off");
		AppHost.tap(onTop().findViewById(R.id.lights_layout));
		tapOnTop("First Floor");
		tapOnTop("Foyer");
		tapOnTop("Foyer Chandelier");
		AppHost.swipeLeft(onTop().findViewById(R.id.categoryPages));
		tapLowerPart(onTop().findViewById(R.id.fade_picker_sec));
		save();

		TimeClockEvent saved = event("Residence Schedule", "Away Lights Off");
		assertTrue(assignment(saved, 100).getFade(), assignment(saved, 100).getFade().startsWith("00:00:06"));
	}

	// ---- the user's way in ----

	/** Starts the app, accepts the EULA, picks a demo system and ticks "Allow editing" in the settings. */
	private static void startDemoWithEditing(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		assertTrue(AppHost.current() + "\n" + AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 10000));
		AppHost.tapMenuItem(R.id.edit_settings);
		ListView list = (ListView) AppHost.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && "Allow editing".contentEquals(((Preference) item).getTitle())) {
				AppHost.tapItem(list, i);
			}
		}
		AppHost.back();
	}

	/** From the root area list: a floor, a room, then the room's Timeclock tile. */
	private static void openTimeclockTile(String floor, String room) {
		AppHost.tapText(floor);
		AppHost.tapText(room);
		tapTimeclockTile();
	}

	private static void tapTimeclockTile() {
		assertTrue(AppHost.current() instanceof GUIAreaMenu);
		AppHost.tapTile("Timeclock");
	}

	/** HWQS: Residence Schedule's weekly event in the editor, in passive (not live) edit mode. */
	private static void openEvent(String name) {
		openTimeclockTile("First Floor", "Foyer");
		AppHost.tapText("Residence Schedule");
		tapOnTop(name);
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
	}

	/** The event editor's name row: types a new name in its dialog. */
	private static void rename(String name) {
		AppHost.tap(onTop().findViewById(R.id.label_layout));
		EditText input = AppHost.find(AppHost.dialog().getWindow().getDecorView(), EditText.class);
		input.setText(name);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Save in the action bar; waits for the build to end and the editor to close on the event list. */
	private static void save() {
		AppHost.tapMenuItem(R.id.action_save);
		assertTrue("the editor did not close:\n" + AppHost.visibleText(),
				AppHost.waitFor(() -> AppHost.dialog() == null && onTop() instanceof TabHost, 20000));
	}

	// ---- gestures ----

	/** The screen the user sees in the timeclock activity: the last view of editor_frame covers the others. */
	private static View onTop() {
		ViewGroup frame = (ViewGroup) AppHost.current().findViewById(R.id.editor_frame);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/**
	 * Taps the row around this text on the screen on top: a row with its own click listener takes
	 * the tap, a plain list row goes to its list.
	 */
	private static void tapOnTop(String text) {
		View v = AppHost.findText(onTop(), text);
		assertNotNull("no \"" + text + "\" in:\n" + AppHost.visibleText(), v);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			AppHost.tap(v);
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
			AppHost.settle();
		}
	}

	/** Scrolls the weekly event list until the event's row shows. */
	private static void scrollToEvent(String name) {
		int position = eventNames(R.id.weekly_timeclock_events_list).indexOf(name);
		assertTrue("no event " + name, position >= 0);
		((ListView) onTop().findViewById(R.id.weekly_timeclock_events_list)).setSelection(position);
		AppHost.settle();
	}

	/** The check box of a zone row on the screen on top. */
	private static View zoneCheckBox(String zone) {
		return AppHost.rowOf(onTop(), zone).findViewById(R.id.zone_checkbox);
	}

	/** A short tap on the lower third of a number picker, which steps it up by one. */
	private static void tapLowerPart(View picker) {
		float x = picker.getWidth() / 2f;
		float y = picker.getHeight() * 5 / 6f;
		long down = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		AppHost.idle(30);
		picker.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.render();
	}

	// ---- what the user sees, and what the app saved ----

	/** The names of the events in a list of the screen on top, in its order. */
	private static List<String> eventNames(int listId) {
		return eventNames((ListView) onTop().findViewById(listId));
	}

	private static List<String> eventNames(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TimeClockEvent) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The texts of the views with this id on the screen on top, in order. */
	private static List<String> texts(int id) {
		List<String> out = new ArrayList<>();
		collect(onTop(), id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	private static TimeClock timeclock(String name) {
		for (TimeClock tc : Project.getInstance().getTimeClockList()) {
			if (tc.getName().equals(name)) {
				return tc;
			}
		}
		throw new AssertionError("no timeclock " + name);
	}

	private static TimeClockEvent event(String timeclock, String name) {
		for (TimeClockEvent e : timeclock(timeclock).getAllTimeClockEvents()) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		throw new AssertionError("no event " + name + " in " + timeclock);
	}

	/** The integration ids the event's preset is assigned to, in ascending order. */
	private static List<Integer> targets(TimeClockEvent event) {
		TreeMap<Integer, PresetAssignment> byId = new TreeMap<>();
		for (PresetAssignment pa : event.getProgrammablePreset().getPresetAssignments()) {
			byId.put(pa.getTargetIntegrationId(), pa);
		}
		return new ArrayList<>(byId.keySet());
	}

	private static PresetAssignment assignment(TimeClockEvent event, int target) {
		for (PresetAssignment pa : event.getProgrammablePreset().getPresetAssignments()) {
			if (pa.getTargetIntegrationId() == target) {
				return pa;
			}
		}
		throw new AssertionError("no assignment to " + target);
	}
}
