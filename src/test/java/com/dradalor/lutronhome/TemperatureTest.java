package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.fragments.temperature.TemperatureEventSettingsFragment;
import com.dradalor.lutronhome.fragments.temperature.TemperatureMainFragment;
import com.dradalor.lutronhome.fragments.temperature.TemperatureScheduleFragment;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Temperature on a handset: a room's Temperature tile opens GUITemperature on the room's demo
 * thermostat. Its setpoint, mode, fan and eco controls act on the screen at once; its schedule
 * editor saves changed days, setpoints and times into the model's HVACSchedule and HVACEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {

	/** Each test is a new start of the app: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void noSystemLoaded() {
		// The system index is reset here because the singletons keep it from the previous test.
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * The RA2 kitchen's thermostat starts in the demo state (heat 68 °F, fan On); Raise, Eco, a new
	 * mode and a new fan mode each show on the screen.
	 */
	@Test
	public void controlsChangeTheShownState() {
		Activity screen = openTemperature("RA2 Demo", false, "Main Floor", "Kitchen");
		assertEquals("Main Floor Thermostat", String.valueOf(screen.getActionBar().getTitle()));
		assertEquals("68 °F", text(screen, R.id.set_point_temp));
		assertEquals("Heat", text(screen, R.id.op_mode_text));
		assertEquals("On", text(screen, R.id.fan_mode_text));

		// A DOWN and an UP through dispatchTouchEvent, not performClick. One press moves the shown
		// heat setpoint from 68 to 69.
		press(screen.findViewById(R.id.temp_raise_button));
		assertEquals("69 °F", text(screen, R.id.set_point_temp));

		// Demo eco widens the setpoints by 2 °F on each side: heat 67, cool 74
		tap(screen.findViewById(R.id.temp_eco_button));
		// Eco takes 2 °F off the raised heat setpoint: 69 − 2 = 67.
		assertEquals("67 °F", text(screen, R.id.set_point_temp));

		chooseInDialog(screen.findViewById(R.id.change_op_mode_button), "Cool");
		assertEquals("Cool", text(screen, R.id.op_mode_text));
		// In Cool the shown setpoint is the cool one, which eco has also moved.
		assertEquals("74 °F", text(screen, R.id.set_point_temp));

		chooseInDialog(screen.findViewById(R.id.change_fan_mode_button), "Auto");
		assertEquals("Auto", text(screen, R.id.fan_mode_text));
	}

	/**
	 * HWQS has two thermostats: the drawer's Temperature opens the first, First Floor HVAC (°F); a
	 * swipe shows Second Floor HVAC in its own state (°C).
	 */
	@Test
	public void swipeShowsTheNextThermostatsState() {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText("HWQS Demo");
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 20000);
		AppHost.tapItem((ListView) AppHost.current().findViewById(R.id.left_drawer), AppHost.current().getString(R.string.drawer_item_temperature));
		Activity screen = AppHost.current();
		assertEquals("First Floor HVAC", String.valueOf(screen.getActionBar().getTitle()));
		assertTrue(text(screen, R.id.set_point_temp).endsWith("°F"));
		// With y = 1 the swipe runs along the fragment's top edge, not through its middle.
		AppHost.swipeLeft(fragment(screen).getView(), 1); // across the current temperature's row
		assertEquals("Second Floor HVAC", String.valueOf(screen.getActionBar().getTitle()));
		// The message gives the actual text when the unit is wrong.
		assertTrue(text(screen, R.id.set_point_temp), text(screen, R.id.set_point_temp).endsWith("°C"));
	}

	/**
	 * With editing allowed, on the schedule screen of the HWQS foyer's thermostat the user takes
	 * Friday out of "Weekdays", then in its event settings raises Wake's heat setpoint and moves
	 * Wake to 6:45; Save writes all three into the model and returns to the thermostat.
	 */
	@Test
	public void scheduleEditsAreSavedIntoTheModel() {
		Activity screen = openTemperature("HWQS Demo", true, "First Floor", "Foyer");
		assertEquals("First Floor HVAC", String.valueOf(screen.getActionBar().getTitle()));
		AppHost.tapMenuItem(R.id.action_schedule);
		// The schedule editor replaces the main fragment in temperature_frame of the same
		// activity.
		assertTrue(fragment(screen) instanceof TemperatureScheduleFragment);

		tap(screen.findViewById(R.id.temp_schedule_edit_days_button));
		AppHost.tapText("Friday");
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Unticking Friday leaves the four other weekdays, in week order.
		assertEquals("Mon, Tue, Wed, Thu", text(screen, R.id.temp_days_text));

		tap(screen.findViewById(R.id.temp_schedule_edit_settings_button));
		assertTrue(fragment(screen) instanceof TemperatureEventSettingsFragment);
		tap(screen.findViewById(R.id.temp_settings_heat_setpoint));
		// The setpoint editor is a PopupWindow, not a dialog, so it is found through the
		// application's latest popup.
		View popup = latestPopup().getContentView();
		tap(popup.findViewById(R.id.hvac_popup_raise_heat));
		tap(popup.findViewById(R.id.hvac_popup_save));
		assertEquals("69 °F", text(screen, R.id.temp_settings_heat_setpoint));
		tap(screen.findViewById(R.id.temp_settings_time));
		((TimePickerDialog) AppHost.dialog()).updateTime(6, 45);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("6:45 AM", text(screen, R.id.temp_settings_time));

		AppHost.tapMenuItem(R.id.action_save);
		String saved = screen.getString(R.string.schedule_edit_successful);
		// The success text may arrive after the save's background work, so the wait is for the
		// text itself.
		AppHost.waitFor(() -> AppHost.visibleText().contains(saved), 5000);
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains(saved));
		assertTrue(fragment(screen) instanceof TemperatureMainFragment);

		// Index 1 is the schedule edited above, and its first event is the one opened in event
		// settings.
		HVACSchedule weekdays = hvac("First Floor HVAC").getSchedules().get(1);
		HVACEvent wake = weekdays.getEvents().get(0);
		assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday"), weekdays.getDays());
		assertEquals(69, wake.getHeatSetpoint());
		assertEquals("06:45", wake.getEventTime());
	}

	/**
	 * Starts the app, accepts the terms, loads the demo system, walks to the room, optionally allows
	 * editing in Settings, and taps the room's Temperature tile.
	 */
	private static Activity openTemperature(String system, boolean allowEditing, String... areas) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		for (String area : areas) {
			// Each area list may load after the tap before it, so every name is waited for before
			// it is tapped.
			AppHost.waitFor(() -> AppHost.findText(AppHost.current().getWindow().getDecorView(), area) != null, 20000);
			AppHost.tapText(area);
		}
		if (allowEditing) {
			AppHost.tapMenuItem(R.id.edit_settings);
			((CheckBoxPreference) ((PreferenceActivity) AppHost.current()).findPreference("com.dradalor.lutronhome.enable_homeowner_editing")).setChecked(true);
			AppHost.back();
		}
		// The tile is an image button beside its label
		TextView label = AppHost.findText(AppHost.current().getWindow().getDecorView(), AppHost.current().getString(R.string.adjust_temperature));
		ViewGroup tile = (ViewGroup) label.getParent();
		// Every ImageButton beside the label is tapped, not only the first.
		for (int i = 0; i < tile.getChildCount(); i++) {
			if (tile.getChildAt(i) instanceof ImageButton) {
				tap(tile.getChildAt(i));
			}
		}
		AppHost.waitFor(() -> AppHost.current() instanceof GUITemperature, 5000);
		// On failure the message shows what is on screen instead.
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUITemperature);
		return AppHost.current();
	}

	/** A tap a user can make: the view is shown and enabled. */
	private static void tap(View view) {
		// AppHost.tap calls performClick, which ignores visibility and enabled state, so both are
		// checked here.
		assertTrue(view + " is hidden", view.isShown());
		assertTrue(view + " is disabled", view.isEnabled());
		AppHost.tap(view);
	}

	/** A finger pressing a button and lifting it at once. */
	private static void press(View button) {
		assertTrue(button.isEnabled());
		long now = SystemClock.uptimeMillis();
		// Both events hit (1, 1) in the button. The UP's event time is 50 ms after the DOWN's.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.settle();
	}

	/** Taps Change, picks the option with this text and taps the dialog's Change. */
	private static void chooseInDialog(View changeButton, String option) {
		tap(changeButton);
		AppHost.tapText(option);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static android.app.Fragment fragment(Activity screen) {
		// Null when no fragment is attached to the frame.
		return screen.getFragmentManager().findFragmentById(R.id.temperature_frame);
	}

	private static HVAC hvac(String name) {
		for (HVAC hvac : Project.getInstance().getHVACs()) {
			if (hvac.getName().equals(name)) {
				return hvac;
			}
		}
		// Fails the test and names the missing thermostat.
		throw new AssertionError("no HVAC " + name);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

}
