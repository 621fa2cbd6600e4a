package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISystemSettings;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhomeplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First launch and the systems list, each run from the app's start: the terms dialog, loading each
 * demo, the demo-systems setting, a demo's system settings and the About dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSystemsTest {

	/**
	 * Each test is a new start of the app's process, in which no system is loaded yet; Robolectric keeps
	 * the app's singletons from the test before.
	 */
	@Before
	public void newProcess() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * Accept All waits for all three boxes, a header shows its document (the US disclaimer in this
	 * domestic build), cancelling closes the app without storing anything, and accepting stores the flag
	 * and starts loading, which with no saved system ends on the systems list.
	 */
	@Test
	public void eulaGatesLoading() throws Exception {
		AppHost.start();
		AlertDialog eula = (AlertDialog) AppHost.dialog();
		// The button is fetched before any box is ticked, and the same button is checked after
		// each tick: two boxes leave it disabled, the third enables it.
		Button acceptAll = eula.getButton(DialogInterface.BUTTON_POSITIVE);
		eula.findViewById(R.id.eula_checkbox).performClick();
		eula.findViewById(R.id.disclaimer_checkbox).performClick();
		assertFalse("Accept All enabled with two boxes", acceptAll.isEnabled());
		eula.findViewById(R.id.privacy_policy_checkbox).performClick();
		assertTrue(acceptAll.isEnabled());

		// Tapping the header opens a second dialog on top of the terms, so AppHost.dialog() now
		// returns that one; the terms dialog is kept in eula for the cancel below.
		AppHost.tapText(text(R.string.disclaimer_header));
		TextView message = (TextView) AppHost.dialog().findViewById(android.R.id.message);
		assertEquals(asset("Disclaimer-US"), message.getText().toString());
		AppHost.dialog().cancel();

		eula.cancel();
		// Lets the cancel finish the activity before current() is read.
		AppHost.settle();
		assertNull("the app stayed open", AppHost.current());
		// The flag stays false after a cancel, so the next start shows the terms again.
		assertFalse(prefs().getBoolean("eula_privacy_policy_accepted", false));

		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		assertTrue(prefs().getBoolean("eula_privacy_policy_accepted", false));
		// Nothing is saved, so loading ends on the systems list rather than on a system.
		assertTrue(AppHost.current() instanceof GUIEditSystems);
	}

	/**
	 * Tapping each demo row loads that demo and shows its root areas, then its first floor's rooms;
	 * the next demo is picked from the menu's Systems screen.
	 */
	@Test
	public void eachDemoLoadsItsAreas() {
		startToSystems();
		loadDemo("RA2 Demo", "Main Floor", "Upstairs", "Kitchen");
		// From the area list the menu leads back to the systems list, where the next demo row is
		// tapped.
		tapMenuItem(R.id.edit_systems_from_menu);
		loadDemo("HWQS Demo", "First Floor", "Second Floor", "Foyer");
		tapMenuItem(R.id.edit_systems_from_menu);
		loadDemo("HWI Demo", "First Floor", "Second Floor", "Family Room");
	}

	/**
	 * Unticking a demo in the settings' demo-systems list removes its row from the systems list when
	 * the user comes back to it.
	 */
	@Test
	public void demoSettingHidesDemoRows() {
		startToSystems();
		assertTrue(AppHost.visibleText().contains("HWQS Demo"));
		tapMenuItem(R.id.edit_settings);
		MultiSelectListPreference demos = (MultiSelectListPreference) ((PreferenceActivity) AppHost.current())
				.findPreference("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY");
		// The new set is edited and then given back through setValues, which stores it as the
		// preference's value.
		Set<String> shown = new HashSet<>(demos.getValues());
		// This is the entry's stored value, not the "HWQS Demo" title shown in the list.
		shown.remove("com.dradalor.lutronhome.show_HWQS_demo");
		demos.setValues(shown);
		AppHost.back();

		assertTrue(AppHost.current() instanceof GUIEditSystems);
		String rows = AppHost.visibleText();
		assertFalse(rows, rows.contains("HWQS Demo"));
		assertTrue(rows, rows.contains("RA2 Demo") && rows.contains("HWI Demo"));
	}

	/**
	 * A demo's settings screen, from the row's context menu, shows its fields locked with address
	 * 0.0.0.0; Save turns demo mode on, makes it the default and the demo then loads.
	 */
	@Test
	public void demoSettingsAreLockedAndSaveLoadsTheDemo() {
		startToSystems();
		AppHost.longPressText("HWQS Demo");
		AppHost.tapText(text(R.string.menu_edit_system));
		Activity settings = AppHost.current();
		assertTrue(settings instanceof GUISystemSettings);
		EditText url = (EditText) settings.findViewById(R.id.confirm_settings_url);
		assertEquals("0.0.0.0", url.getText().toString());
		assertFalse(url.isEnabled());
		assertFalse(settings.findViewById(R.id.confirm_settings_name).isEnabled());
		assertFalse(settings.findViewById(R.id.confirm_settings_telnet_port).isEnabled());

		tapMenuItem(R.id.action_save);
		assertTrue(GUIManager.getInstance().isDemoMode());
		assertTrue(AppHost.current() instanceof GUIEditSystems);
		AppHost.tapText("HWQS Demo");
		// Loading a system is not immediate, so the test waits for the area list, for up to 20000
		// ms.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 20000);
		AppHost.tapText("First Floor");
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Foyer"));
	}

	/**
	 * The menu's About item shows the version, the year the package was built and the support ID.
	 */
	@Test
	public void aboutShowsVersionYearAndSupportId() throws Exception {
		startToSystems();
		loadDemo("RA2 Demo", "Main Floor", "Upstairs", "Kitchen");
		tapMenuItem(R.id.about_application);
		String about = ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(about, about.contains(text(R.string.version) + " 9.14"));
		// (?s) lets .* cross the message's line breaks; \d{4} accepts any year, so the check does
		// not depend on the build date.
		assertTrue(about, about.matches("(?s).*Copyright \\d{4}\\..*"));
		// The support ID is read from the preferences on the next line after its label; if none is
		// stored, the expected text ends in "none".
		assertTrue(about, about.contains(text(R.string.support_id_label) + "\n" + prefs().getString("dradalor_support_id", "none")));
	}

	private static void startToSystems() {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		assertTrue(AppHost.current() instanceof GUIEditSystems);
	}

	/** Taps a demo row, waits for its root area list, checks it, and opens the first floor. */
	private static void loadDemo(String row, String firstFloor, String secondFloor, String room) {
		AppHost.tapText(row);
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 20000);
		String root = AppHost.visibleText();
		// The same condition is asserted again after the wait, so if the area list never came the
		// failure shows the screen's text.
		assertTrue(root, AppHost.current() instanceof GUIAreaList);
		assertTrue(root, root.contains(firstFloor) && root.contains(secondFloor));
		AppHost.tapText(firstFloor);
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains(room));
	}

	/** Taps an item of the top activity's options menu, as a user would: it must be shown and enabled. */
	static void tapMenuItem(int id) {
		// The options menu comes from the activity's Robolectric shadow; it is null if the
		// activity never built a menu.
		android.view.Menu menu = shadowOf(AppHost.current()).getOptionsMenu();
		assertNotNull("no options menu", menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.getTitle() + " is hidden", item.isVisible());
		assertTrue(item.getTitle() + " is disabled", item.isEnabled());
		// Runs the item as a selection; settle() then lets any activity it starts come up before
		// the caller looks at current().
		menu.performIdentifierAction(id, 0);
		AppHost.settle();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The compared message ends with a newline, so one is added when the file lacks it:
			// "abc" becomes "abc\n", "abc\n" stays as it is.
			return s.endsWith("\n") ? s : s + "\n";
		}
	}
}
