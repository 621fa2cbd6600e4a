package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIKeypad;
import com.dradalor.lutronhome.activity.GUILevelEditor;
import com.dradalor.lutronhome.common.zonehelper.tweaking.HWITweakingStrategy;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventsListFragment;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.host.SentCommands;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.widget.DimmableLevelEditingView;
import com.dradalor.lutronhome.widget.FanLevelEditingView;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The editors not reached by the other job tests: the HWI level editor on a handset, and on
 * a tablet's Schedules tab the HVAC scheduling pane and the timeclock events. Each test
 * starts the app, accepts the EULA, picks a demo system and ticks "Allow editing". Commands the
 * app hands to TelnetManager are recorded (in demo mode they go no further).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dradalor.lutronhome.manager", "com.dradalor.lutronhome.common.zonehelper.tweaking"},
		shadows = {SentCommands.class, EditorsTest.TweakedZones.class})
public class EditorsTest {

	/**
	 * Each test is a new start of the app: no system is loaded, no schedule selected or being
	 * edited (the singletons outlive a test).
	 */
	@Before
	public void newProcess() {
		// -1 marks no system as loaded, so the demo system tapped in startWithEditing is the one
		// that loads.
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
		GUIManager.getInstance().setSelectedSchedule(null);
		// Both the edit flag and the edit manager's state are reset, so a test that stopped
		// mid-edit leaves no pending schedule edit for the next.
		ScheduleEditManager.getInstance().setScheduleEditState(false);
		ScheduleEditManager.getInstance().cleanUp();
		// These recorders are static lists that outlive a test, so they are cleared for the
		// assertions to see only this test's commands and assignments.
		SentCommands.sent.clear();
		TweakedZones.changed.clear();
	}

	/**
	 * The level editor on HWI: only the scene saver button "Dinner" has a chevron; it opens GUILevelEditor with
	 * one row per zone of the scene, also after the user leaves the app and returns, and, on HWI, no
	 * fade buttons. Kitchen Cans starts at the scene's 40%; On and Lower set it to
	 * 99%. The fan row keeps its delay button: the app's own pickers in its dialog are
	 * stepped with their + and - buttons (seconds wrap from 0 to 59) and Save shows the delay on
	 * the row and hands it, in the fan's assignment for this edit, to the tweaking strategy. Save
	 * sends nothing in demo and closes the editor on the keypad.
	 */
	@Test
	public void hwiLevelEditorSavesInDemo() {
		startWithEditing("HWI Demo");
		AppHost.tapText("First Floor");
		AppHost.tapText("Kitchen");
		AppHost.tapTile("Kitchen Entry");
		AppHost.tapMenuItem(R.id.action_edit);
		// Even in edit mode only the scene saver button gets a visible chevron; Cooking's stays
		// hidden.
		assertFalse(chevronOf("Cooking").isShown());
		AppHost.tap(chevronOf("Dinner"));
		// Accepts the dialog the chevron raises before the level editor opens.
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.current() instanceof GUILevelEditor);
		assertEquals("Dinner", AppHost.current().getActionBar().getTitle());
		// Each row shows the zone name with its area on the next line of the visible text.
		assertTrue(AppHost.visibleText().contains("Kitchen Cans\nKitchen\n"));
		assertTrue(AppHost.visibleText().contains("Family Room Lights\nFamily Room\n"));
		assertFalse(AppHost.current().findViewById(R.id.zonecontrol_fade_button).isShown());
		// The row count must survive leaving and returning: the rebuilt editor may neither drop
		// nor repeat a zone.
		int rows = ((ViewGroup) AppHost.current().findViewById(R.id.devices_list)).getChildCount();
		AppHost.leaveAndReturn();
		assertEquals(rows, ((ViewGroup) AppHost.current().findViewById(R.id.devices_list)).getChildCount());

		// Walks up from the label to its row view, so the ids below resolve inside this zone's row
		// and not another's.
		View cans = AppHost.findText(decor(), "Kitchen Cans");
		while (!(cans instanceof DimmableLevelEditingView)) {
			cans = (View) cans.getParent();
		}
		assertEquals("40%", ((TextView) cans.findViewById(R.id.zone_level_text)).getText().toString());
		// From 40%, On and then one Lower end at 99%, so Lower acts on the level On set.
		AppHost.tap(cans.findViewById(R.id.dimmed_zonecontrol_on_button));
		AppHost.tap(cans.findViewById(R.id.dimmed_zonecontrol_lower_button));
		assertEquals("99%", ((TextView) cans.findViewById(R.id.zone_level_text)).getText().toString());

		View fan = AppHost.findText(decor(), "Family Room Fan");
		while (!(fan instanceof FanLevelEditingView)) {
			fan = (View) fan.getParent();
		}
		TextView delay = (TextView) fan.findViewById(R.id.zonecontrol_delay_button);
		AppHost.tap(delay);
		// The picker lives in the dialog's window, so its buttons are looked up under the dialog's
		// decor view, not the activity's.
		View picker = AppHost.dialog().getWindow().getDecorView();
		AppHost.tap(picker.findViewById(R.id.picker_minute).findViewById(R.id.number_picker_increment));
		// Seconds wrap from 0 to 59 without borrowing from minutes: 00:00:00, +1 min gives
		// 00:01:00, then -1 s gives 00:01:59.
		AppHost.tap(picker.findViewById(R.id.picker_sec).findViewById(R.id.number_picker_decrement));
		assertEquals("00:01:59", ((TextView) picker.findViewById(R.id.picker_header_time)).getText().toString());
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("00:01:59", delay.getText().toString());
		// The newest recorded assignment is the one this Save handed over.
		PresetAssignment edit = TweakedZones.changed.get(TweakedZones.changed.size() - 1);
		assertEquals(Integer.valueOf(10405), edit.getTargetIntegrationId());
		assertEquals("00:01:59", edit.getDelay());

		AppHost.tapMenuItem(R.id.action_save);
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIKeypad, 5000));
		// No recorded command may contain KBSS: in demo the save goes no further.
		assertFalse(SentCommands.sent.toString(), SentCommands.sent.toString().contains("KBSS"));
	}

	/**
	 * The tablet's HVAC scheduling pane on RA2: locked outside edit mode; in edit mode Saturday is
	 * added to Weekdays (taking it from Weekend after the conflict prompt) and Wake's heat setpoint
	 * raised in the setpoint popup. Save writes both into the model's HVACSchedule and HVACEvent and
	 * leaves edit mode.
	 */
	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletHvacScheduleEditsReachTheModel() {
		startWithEditing("RA2 Demo");
		AppHost.selectTab("Schedules");
		AppHost.tapText("Temperature");
		assertEquals("Main Floor Thermostat", text(R.id.schedules_text));
		// Outside edit mode the setpoint control is disabled.
		assertFalse(AppHost.current().findViewById(R.id.temp_settings_heat_setpoint).isEnabled());

		// This first tap puts the pane into edit mode; the same button saves at the end.
		AppHost.tap(R.id.timeclock_save_button);
		AppHost.tapText("Select Days");
		// The days dialog is kept here because the conflict prompt opens on top, after which
		// AppHost.dialog() no longer returns it.
		AlertDialog days = (AlertDialog) AppHost.dialog();
		AppHost.tapText("Saturday");
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // take the day from Weekend
		// Clicked through the kept reference to reach the days dialog under the closed prompt.
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals("Mon, Tue, Wed, Thu, Fri, Sat", text(R.id.hvac_pane_days_text));
		AppHost.tap(R.id.temp_settings_heat_setpoint);
		// The setpoint editor is a PopupWindow, not a dialog, so it is found through the
		// application shadow's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.tap(popup.findViewById(R.id.hvac_popup_raise_heat));
		AppHost.tap(popup.findViewById(R.id.hvac_popup_save));
		// One raise step: 68 °F in the model gives 69 °F.
		assertEquals("69 °F", text(R.id.temp_settings_heat_setpoint));

		AppHost.tap(R.id.timeclock_save_button);
		String saved = AppHost.current().getString(R.string.schedule_edit_successful);
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.visibleText().contains(saved), 5000));
		// In this demo the thermostat's schedules at index 1 and 2 are Weekdays and Weekend.
		HVACSchedule weekdays = hvac("Main Floor Thermostat").getSchedules().get(1);
		HVACSchedule weekend = hvac("Main Floor Thermostat").getSchedules().get(2);
		// Saturday is appended after Friday in Weekdays and gone from Weekend, so no day is in
		// both.
		assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), weekdays.getDays());
		assertEquals(Arrays.asList("Sunday"), weekend.getDays());
		assertEquals(69, weekdays.getEvents().get(0).getHeatSetpoint());
		// A hidden Cancel and a disabled setpoint show that edit mode ended with the save.
		assertFalse(AppHost.current().findViewById(R.id.timeclock_cancel_button).isShown());
		assertFalse(AppHost.current().findViewById(R.id.temp_settings_heat_setpoint).isEnabled());
	}

	/**
	 * The pane's Cancel: with a changed setpoint it asks first, then drops the edit; the pane
	 * shows the model's value again and leaves edit mode.
	 */
	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletHvacCancelDropsTheEdits() {
		startWithEditing("RA2 Demo");
		AppHost.selectTab("Schedules");
		AppHost.tapText("Temperature");
		AppHost.tap(R.id.timeclock_save_button);
		AppHost.tap(R.id.temp_settings_heat_setpoint);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// One lower step: 68 °F gives 67 °F.
		AppHost.tap(popup.findViewById(R.id.hvac_popup_lower_heat));
		AppHost.tap(popup.findViewById(R.id.hvac_popup_save));
		assertEquals("67 °F", text(R.id.temp_settings_heat_setpoint));

		AppHost.tap(R.id.timeclock_cancel_button);
		// Confirms the discard prompt that the changed setpoint raises.
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("68 °F", text(R.id.temp_settings_heat_setpoint));
		assertFalse(AppHost.current().findViewById(R.id.timeclock_cancel_button).isShown());
		assertFalse(AppHost.current().findViewById(R.id.temp_settings_heat_setpoint).isEnabled());
		// The model never took the 67: the first Weekdays event still holds 68.
		assertEquals(68, hvac("Main Floor Thermostat").getSchedules().get(1).getEvents().get(0).getHeatSetpoint());
	}

	/**
	 * Timeclocks on the tablet: the Schedules tab's Residence Schedule lists its events; a row's switch
	 * enables and disables its event; the event opens in the editor beside the list, is renamed and
	 * saved with the header's save button, the build succeeding locally in demo.
	 */
	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletTimeclockSwitchAndEventEditor() {
		startWithEditing("HWQS Demo");
		AppHost.selectTab("Schedules");
		AppHost.tapText("Residence Schedule");
		assertTrue(editorFrame() instanceof TimeclockEventsListFragment);

		// rowOf finds the list row of this event, so the switch belongs to Evening Lights.
		View eveningSwitch = AppHost.rowOf(decor(), "Evening Lights").findViewById(R.id.timeclock_event_enable_disable);
		AppHost.tap(eveningSwitch);
		AppHost.tap(eveningSwitch);
		// Two taps turn the event off and back on; containsAll accepts both commands in either
		// order.
		assertTrue(SentCommands.sent.toString(), SentCommands.sent.containsAll(Arrays.asList("#TIMECLOCK,160,6,3,1", "#TIMECLOCK,160,6,3,2")));

		AppHost.tapText("Evening Lights");
		// The negative button on the edit-mode warning still opens the event in the editor.
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // edit mode warning: not live
		assertEquals("Evening Lights", text(R.id.schedules_text));
		AppHost.tap(R.id.label_layout);
		// The rename dialog's field is set directly instead of typed.
		AppHost.find(AppHost.dialog().getWindow().getDecorView(), EditText.class).setText("Evening Lamps");
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.tap(R.id.timeclock_save_button);
		// Saving is done once the events list is back in the editor frame and no dialog remains
		// open.
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> editorFrame() instanceof TimeclockEventsListFragment && AppHost.dialog() == null, 20000));

		assertTrue(AppHost.visibleText().contains("Evening Lamps\nEvery day | 0:20 before sunset"));
		// The model's names are sorted, so the assertion does not depend on the timeclock's own
		// event order.
		assertEquals(Arrays.asList("Away Lights Off", "Close Shades", "Evening Lamps", "Holiday Lights", "Sunrise Blinds", "Weekday Morning"), eventNames("Residence Schedule"));
	}

	// ---- the user's way in ----

	/** Starts the app, accepts the EULA, picks a demo system and ticks "Allow editing" in the settings. */
	private static void startWithEditing(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		// A handset lands on GUIAreaList, a tablet on GUITablet; either ends the load.
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList || AppHost.current() instanceof GUITablet, 20000));
		AppHost.tapMenuItem(R.id.edit_settings);
		ListView list = (ListView) AppHost.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// contentEquals because a Preference title is a CharSequence, not necessarily a
			// String.
			if (item instanceof Preference && "Allow editing".contentEquals(((Preference) item).getTitle())) {
				AppHost.tapItem(list, i);
			}
		}
		// Back returns to the screen Settings was opened from.
		AppHost.back();
	}

	// ---- what the user sees, and what the app saved ----

	private static View decor() {
		return AppHost.current().getWindow().getDecorView();
	}

	private static String text(int id) {
		return ((TextView) AppHost.current().findViewById(id)).getText().toString();
	}

	/** The chevron beside a keypad button. */
	private static View chevronOf(String engraving) {
		// The chevron is the second child of the button label's parent.
		return ((ViewGroup) AppHost.findText(decor(), engraving).getParent()).getChildAt(1);
	}

	/** The fragment in the Schedules tab's editor frame. */
	private static android.app.Fragment editorFrame() {
		return AppHost.current().getFragmentManager().findFragmentById(R.id.editor_frame_schedules);
	}

	private static HVAC hvac(String name) {
		for (HVAC hvac : Project.getInstance().getHVACs()) {
			if (hvac.getName().equals(name)) {
				return hvac;
			}
		}
		// Fails the test instead of returning null to the caller.
		throw new AssertionError("no HVAC " + name);
	}

	/** The names of a timeclock's events in the model. */
	private static List<String> eventNames(String timeclock) {
		for (TimeClock tc : Project.getInstance().getTimeClockList()) {
			if (tc.getName().equals(timeclock)) {
				List<String> names = new ArrayList<>();
				for (TimeClockEvent e : tc.getAllTimeClockEvents()) {
					names.add(e.getName());
				}
				names.sort(null);
				return names;
			}
		}
		throw new AssertionError("no timeclock " + timeclock);
	}

	/** Records the assignments the zone rows hand to the HWI tweaking strategy (which keeps none). */
	@Implements(HWITweakingStrategy.class)
	public static class TweakedZones {
		/**
		 * Static, because Robolectric shadows each strategy instance separately; one list gathers
		 * calls from any of them and is cleared before each test.
		 */
		static final List<PresetAssignment> changed = new ArrayList<>();

		@Implementation
		public void zoneChanged(PresetAssignment pa) {
			// The shadow replaces zoneChanged, so the real strategy never sees the assignment.
			changed.add(pa);
		}
	}
}
