package com.dradalor.lutronhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.fragment.ContMontTabFragment;
import com.dradalor.lutronhome.tablet.fragment.DetailFragmentHVAC;
import com.dradalor.lutronhome.tablet.fragment.DetailFragmentZones;
import com.dradalor.lutronhome.tablet.fragment.EnergyTabFragment;
import com.dradalor.lutronhome.tablet.fragment.HvacHomeGlanceTabFragment;
import com.dradalor.lutronhome.tablet.fragment.HwiHomeGlanceTabFragment;
import com.dradalor.lutronhome.tablet.fragment.SchedulesFragment;
import com.dradalor.lutronhome.tablet.fragment.SchedulesTab;
import com.dradalor.lutronhomeplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The tablet's main screen and what its tabs do: green mode steps on the Energy tab
 * and the HWI home glance's vacation and security buttons. Each test starts the app
 * with a tablet screen on a demo system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class TabletTest {

	/** Each test is a new start of the app: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void noSystemLoaded() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * The RA2 demo lands on GUITablet's Home Glance; each tab shows its fragment, and
	 * the tabs' onSelected loads their content: Control & Monitor its detail editor, Schedules the
	 * thermostat whose schedule button was tapped on Control & Monitor, the first time and again.
	 */
	@Test
	public void eachTabShowsItsFragment() {
		GUITablet tablet = startOn("RA2 Demo");
		assertEquals("Home Glance", tablet.getActionBar().getSelectedTab().getText());
		assertTrue(shownTab(tablet) instanceof HvacHomeGlanceTabFragment);
		assertTrue(AppHost.visibleText().contains("Main Floor Thermostat"));

		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		assertTrue(shownTab(tablet) instanceof ContMontTabFragment);
		// Control & Monitor opens with the zone editor before any room is chosen.
		assertTrue(editor(tablet, R.id.editor_frame) instanceof DetailFragmentZones);

		AppHost.tapText("Kitchen");
		AppHost.tapText("Temperature");
		assertTrue(editor(tablet, R.id.editor_frame) instanceof DetailFragmentHVAC);
		// The thermostat's schedule button switches the tab itself, without selectTab.
		tap(tablet.findViewById(R.id.sched_edit_button));
		assertEquals("Schedules", tablet.getActionBar().getSelectedTab().getText());
		assertTrue(shownTab(tablet) instanceof SchedulesTab);
		assertTrue(editor(tablet, R.id.editor_frame_schedules) instanceof SchedulesFragment);
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Schedule: Weekdays"));
		// The Schedules header names the thermostat whose button was tapped.
		assertEquals("Main Floor Thermostat", ((TextView) tablet.findViewById(R.id.schedules_text)).getText().toString());

		AppHost.selectTab(tablet.getString(R.string.tablet_tab_energy));
		assertTrue(shownTab(tablet) instanceof EnergyTabFragment);
		assertTrue(AppHost.visibleText().contains("Max Savings"));

		AppHost.selectTab(tablet.getString(R.string.tablet_tab_homeglance));
		assertTrue(shownTab(tablet) instanceof HvacHomeGlanceTabFragment);
		assertTrue(AppHost.visibleText().contains("Main Floor Thermostat"));

		// Schedules shown before: the next thermostat's schedule button opens it with its own header
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		AppHost.tapText("Master Bedroom");
		AppHost.tapText("Temperature");
		tap(tablet.findViewById(R.id.sched_edit_button));
		assertTrue(shownTab(tablet) instanceof SchedulesTab);
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Schedule: Every Day"));
		assertEquals("Upstairs Thermostat", ((TextView) tablet.findViewById(R.id.schedules_text)).getText().toString());
	}

	/**
	 * On a tablet the start-up setting offers the four tabs; after choosing Schedules the next
	 * start opens on the Schedules tab, showing its first schedule.
	 */
	@Test
	public void startupSettingChoosesTheFirstTab() {
		GUITablet tablet = startOn("RA2 Demo");
		AppHost.tapMenuItem(R.id.edit_settings);
		ListPreference startup = (ListPreference) ((PreferenceActivity) AppHost.current()).findPreference("com.dradalor.lutronhome.application_startup_key");
		assertArrayEquals(new CharSequence[] {"Home Glance", "Control & Monitor", "Schedules", "Energy"}, startup.getEntries());
		// Tapping the title opens the list dialog; tapping an entry stores it and closes the
		// dialog.
		AppHost.tapText(tablet.getString(R.string.pref_startup));
		AppHost.tapText("Schedules");
		// Schedules, the third entry, is stored as "3".
		assertEquals("3", startup.getValue());
		AppHost.back();

		// The terms are not asked for again; the stored start-up value decides the first tab.
		AppHost.start();
		AppHost.waitFor(() -> AppHost.current() instanceof GUITablet, 20000);
		tablet = (GUITablet) AppHost.current();
		assertEquals("Schedules", tablet.getActionBar().getSelectedTab().getText());
		assertTrue(shownTab(tablet) instanceof SchedulesTab);
		assertNotNull("the first schedule opens with the tab", editor(tablet, R.id.editor_frame_schedules));
	}

	/**
	 * On the HWQS demo's Energy tab the first step is active; tapping Max Savings makes it the
	 * only glowing step, and it stays the active step when the user comes back to the tab.
	 */
	@Test
	public void tappedGreenModeStepBecomesActive() {
		GUITablet tablet = startOn("HWQS Demo");
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_energy));
		// Before any tap, "Normal" is the active step.
		assertGlows(true, step(tablet, "Normal"));
		assertGlows(false, step(tablet, "Max Savings"));

		tap(step(tablet, "Max Savings"));
		assertGlows(true, step(tablet, "Max Savings"));
		assertGlows(false, step(tablet, "Normal"));
		assertGlows(false, step(tablet, "Eco"));

		// Leaving the tab and coming back shows the same step active, not the first.
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_homeglance));
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_energy));
		assertGlows(true, step(tablet, "Max Savings"));
		assertGlows(false, step(tablet, "Normal"));
	}

	/**
	 * The HWI demo's Home Glance is the HWI variant; its vacation buttons (record, playback, stop)
	 * and security buttons (enable, disable) each light the tapped button and put out the others of
	 * their row. The demo sends nothing, so nothing answers.
	 */
	@Test
	public void hwiVacationAndSecurityButtonsLight() {
		GUITablet tablet = startOn("HWI Demo");
		assertTrue(shownTab(tablet) instanceof HwiHomeGlanceTabFragment);
		View record = tablet.findViewById(R.id.record_button);
		View playback = tablet.findViewById(R.id.playback_button);
		View stop = tablet.findViewById(R.id.stop_button);
		View enable = tablet.findViewById(R.id.enable_button);
		View disable = tablet.findViewById(R.id.disable_button);

		tap(record);
		assertLit(record, playback, stop);
		tap(playback);
		assertLit(playback, record, stop);
		tap(stop);
		assertLit(stop, record, playback);
		// The vacation buttons do not light either security button.
		assertLit(null, enable, disable);

		tap(enable);
		assertLit(enable, disable);
		tap(disable);
		assertLit(disable, enable);
		// The security taps leave the vacation row as it was: stop is still lit.
		assertLit(stop, record, playback);
	}

	/** Starts the app, accepts the terms and loads the demo system onto the tablet screen. */
	static GUITablet startOn(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		AppHost.waitFor(() -> AppHost.current() instanceof GUITablet, 20000);
		// The condition is asserted again after the wait, so a timeout reports the screen's text.
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUITablet);
		return (GUITablet) AppHost.current();
	}

	/** The fragment shown in the tab content, which must be on screen. */
	private static Fragment shownTab(Activity tablet) {
		Fragment tab = tablet.getFragmentManager().findFragmentById(R.id.tablet_tab_content);
		// The fragment must be visible and its view shown: isShown() also needs every ancestor
		// visible.
		assertTrue(tab + " is not shown", tab != null && tab.isVisible() && tab.getView().isShown());
		return tab;
	}

	/** The fragment in an editor frame of the shown tab. */
	static Fragment editor(Activity tablet, int frame) {
		// Returns null when the frame holds no fragment; an instanceof check on the result then
		// fails.
		return tablet.getFragmentManager().findFragmentById(frame);
	}

	/** A tap a user can make: the view is shown and enabled. */
	static void tap(View view) {
		assertTrue(view + " is hidden", view.isShown());
		assertTrue(view + " is disabled", view.isEnabled());
		AppHost.tap(view);
	}

	/** The shown button of the green mode step with this name. */
	private static Button step(Activity tablet, String name) {
		Button found = findButton(tablet.getWindow().getDecorView(), name);
		assertTrue("no step " + name, found != null);
		return found;
	}

	private static Button findButton(View v, String text) {
		// isShown() is checked on the button itself, so a hidden button with the same text in
		// another tab is passed over.
		if (v instanceof Button && text.contentEquals(((Button) v).getText()) && v.isShown()) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An active step glows: step_button_auto_glow behind orange text. */
	private static void assertGlows(boolean glows, Button step) {
		// The background is identified by the drawable resource it was created from, as recorded
		// by Robolectric's shadow.
		assertEquals(step.getText() + " glows", glows, background(step) == R.drawable.step_button_auto_glow);
		// An active step has orange text and an inactive one black.
		assertEquals(glows ? DradalorConstant.ORANGE_GLOW_COLOR : Color.BLACK, step.getCurrentTextColor());
	}

	/** The lit button (may be null: none) has the "on" background and red text; the others not. */
	private static void assertLit(View lit, View... others) {
		// A null lit means no button of the row may be lit; only the others are checked.
		if (lit != null) {
			assertEquals(R.drawable.security_vacation_button_on_selector, background(lit));
			assertEquals(Color.RED, ((TextView) lit).getCurrentTextColor());
		}
		for (View other : others) {
			assertTrue(other + " is lit", background(other) != R.drawable.security_vacation_button_on_selector);
			assertTrue(other + " is lit", ((TextView) other).getCurrentTextColor() != Color.RED);
		}
	}

	private static int background(View v) {
		return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
