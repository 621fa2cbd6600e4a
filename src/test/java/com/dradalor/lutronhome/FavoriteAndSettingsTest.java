package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIAreaMenu;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUIKeypad;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhomeplus.R;
import com.dradalor.standin.processor.StandInProcessor;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The favourite and the startup screen and the user settings' effects, each run from the
 * app's start on the RA2 demo.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndSettingsTest {

	/**
	 * Each test is a new start of the app's process, in which no system is loaded yet; Robolectric keeps
	 * the app's singletons from the test before.
	 */
	@Before
	public void newProcess() {
		// -1 marks no system as loaded, so the system tapped in startOn is the one that loads.
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * The star on a room makes it the favourite; with the startup screen set to favourite the next
	 * start lands on that room, and with it set to last state on the room the user left last. A starred
	 * whole-home Misc list is what the drawer's Favorite opens.
	 */
	@Test
	public void startupOpensFavouriteThenLastState() {
		startOnRa2();
		openRoom("Main Floor", "Kitchen");
		AppHost.tapMenuItem(R.id.action_favorite);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// As the assertions below show, startup value "2" opens the favourite and "1" the last
		// state.
		changeSetting("application_startup_key", "2");
		AppHost.back();
		// Leaving Kitchen for another room means landing on Kitchen after the restart proves the
		// favourite, not the last state.
		AppHost.tapText("Living Room");
		assertEquals("Living Room", title());

		AppHost.start();
		// The wait's result is not asserted; the title check that follows fails instead.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaMenu, 20000);
		assertEquals("Kitchen", title());

		changeSetting("application_startup_key", "1");
		AppHost.back();
		AppHost.tapText("Living Room");
		AppHost.start();
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaMenu, 20000);
		assertEquals("Living Room", title());

		// Starring Misc replaces Kitchen as the favourite; Areas is opened first so that Favorite
		// visibly moves to Misc.
		drawer("Misc");
		AppHost.tapMenuItem(R.id.action_favorite);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		drawer("Areas");
		drawer("Favorite");
		assertEquals("Misc", title());
	}

	/**
	 * The settings a user sees on a room's screens: locking portrait turns the shown screen to
	 * portrait, alphabetical sorting reloads the project with Upstairs' rooms in name order, and
	 * homeowner editing shows the keypad's edit item.
	 */
	@Test
	public void screenSettingsTakeEffect() {
		startOnRa2();
		changeSetting("auto_rotate_choice", true);
		// Portrait is requested on the shown screen at once, without a restart.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppHost.current().getRequestedOrientation());

		AppHost.tapText("Upstairs");
		String rooms = AppHost.visibleText();
		// Before the setting Master Bedroom comes before Master Bath; name order reverses them.
		assertTrue(rooms, rooms.indexOf("Master Bedroom") < rooms.indexOf("Master Bath"));
		changeSetting("sort_alphabetically", true);
		// Sorting reloads the project, so the list has to appear again before it is read.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList && AppHost.visibleText().contains("Master Bath"), 20000);
		rooms = AppHost.visibleText();
		assertTrue(rooms, rooms.indexOf("Master Bath") < rooms.indexOf("Master Bedroom"));

		AppHost.tapText("Master Bedroom");
		AppHost.tapTile("Bedroom Entry");
		assertTrue(AppHost.current() instanceof GUIKeypad);
		assertFalse(menuItem(R.id.action_edit).isVisible());
		changeSetting("enable_homeowner_editing", true);
		// The keypad is reopened so its options menu is built again with the new setting.
		AppHost.back();
		AppHost.tapTile("Bedroom Entry");
		assertTrue(menuItem(R.id.action_edit).isVisible());
	}

	/**
	 * The settings of the systems list and of analytics: without the edit-systems permission a
	 * long press on a system shows no menu, and without usage data the analytics stand-in records nothing
	 * new while the user moves on.
	 */
	@Test
	public void systemsAndUsageSettingsTakeEffect() {
		startOnRa2();
		List<String> recorded = FlurryAgent.getRecorded();
		AppHost.tapText("Main Floor");
		// A change in the recorded events after one navigation shows that usage data is sent by
		// default.
		assertNotEquals("usage data is sent by default", recorded, FlurryAgent.getRecorded());
		changeSetting("send_usage_data", false);
		recorded = FlurryAgent.getRecorded();
		AppHost.tapText("Kitchen");
		AppHost.tapMenuItem(R.id.edit_systems_from_menu);
		assertEquals(recorded, FlurryAgent.getRecorded());

		assertTrue(AppHost.current() instanceof GUIEditSystems);
		AppHost.longPressText("HWI Demo");
		assertNotNull("no context menu with permission", AppHost.dialog());
		// The menu is cancelled so that the next long press starts with no dialog open.
		AppHost.dialog().cancel();
		changeSetting("edit_systems_permission", false);
		AppHost.longPressText("HWI Demo");
		assertNull("a context menu without permission", AppHost.dialog());
	}

	/**
	 * The event order setting: HWQS's Residence Schedule lists its events by name, and with events
	 * sorted by time, on the same timeclock, by their time in the day; Back still leads to the room.
	 */
	@Test
	public void eventsSortByTimeWithTheSetting() {
		startOn("HWQS Demo");
		openRoom("First Floor", "Foyer");
		AppHost.tapTile("Timeclock");
		AppHost.tapText("Residence Schedule");
		// By default the weekly events are in name order.
		assertEquals(Arrays.asList("Away Lights Off", "Close Shades", "Evening Lights", "Sunrise Blinds", "Weekday Morning"),
				weeklyEvents());
		changeSetting("sort_event_by_time", true);
		// Changing the setting returns to the same timeclock screen.
		assertEquals("Residence Schedule", title());
		// With the setting the same events are in time-of-day order.
		assertEquals(Arrays.asList("Weekday Morning", "Sunrise Blinds", "Evening Lights", "Close Shades", "Away Lights Off"),
				weeklyEvents());
		AppHost.back();
		assertEquals("Foyer", title());
	}

	/**
	 * The Wi-Fi setting: loading a real system (a stand-in processor) with Wi-Fi off leaves it
	 * off, and with Wi-Fi turned on automatically the next load turns it on.
	 */
	@Test
	public void loadingTurnsWifiOnOnlyWithTheSetting() throws Exception {
		StandInProcessor processor = StandInProcessor.start(new File("src/main/res/raw/ra2_demo.xml"), "RA2", 0, 0, 0, 0);
		try {
			ProcessorSystem system = new ProcessorSystem();
			system.setName("Stand-in RA2");
			// The app connects over loopback to the processor started in this process.
			system.setUrl("127.0.0.1");
			system.setTelnetUsername(StandInProcessor.DEFAULT_USER);
			system.setTelnetPort(processor.getTelnetPort());
			system.setXMLDownloadPort(processor.getHttpPort());
			system.setSystemType(SystemType.RADIORA2);
			// Made the default system, so the start below loads it without a tap on the systems
			// list.
			SystemManager.getInstance().addOrEditSystemAndSetAsDefault(system);
			WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi is off before the first load, so the assertion after it shows the load left it
			// off.
			wifi.setWifiEnabled(false);

			AppHost.start();
			AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
			assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 30000));
			assertFalse(wifi.isWifiEnabled());
			changeSetting("enable_wifi_automatically", true);
			AppHost.start();
			// Checked right after the start, before waiting for the load to finish.
			assertTrue(wifi.isWifiEnabled());
			assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList && AppHost.dialog() == null, 30000));
		} finally {
			// TelnetManager is a singleton, so its listeners and connection are dropped before the
			// processor stops and the next test starts.
			TelnetManager.getInstance().clearAllListeners();
			TelnetManager.getInstance().killConnectionSoftlyWithHisWords();
			processor.stop();
		}
	}

	/** Starts the app, accepts the terms and loads the RA2 demo to its root area list. */
	private static void startOnRa2() {
		startOn("RA2 Demo");
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Main Floor"));
	}

	private static void startOn(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		// The wait's result is not asserted here; startOnRa2 checks the text instead.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 20000);
	}

	/** Taps a drawer item by its label. */
	private static void drawer(String item) {
		AppHost.tapItem((ListView) AppHost.current().findViewById(R.id.left_drawer), item);
	}

	private static void openRoom(String floor, String room) {
		AppHost.tapText(floor);
		AppHost.tapText(room);
		assertEquals(room, title());
	}

	/** Opens Settings from the menu, sets one preference as its row or dialog would, and goes back. */
	private static void changeSetting(String key, Object value) {
		AppHost.tapMenuItem(R.id.edit_settings);
		// Preference keys carry the package prefix; callers pass only the short key.
		Preference p = ((PreferenceActivity) AppHost.current()).findPreference("com.dradalor.lutronhome." + key);
		// A check box takes a Boolean and any other preference is cast to ListPreference with a
		// String; a wrong type throws ClassCastException.
		if (p instanceof CheckBoxPreference) {
			((CheckBoxPreference) p).setChecked((Boolean) value);
		} else {
			((ListPreference) p).setValue((String) value);
		}
		AppHost.back();
	}

	/** The names in the timeclock screen's weekly event list, in its order. */
	private static List<String> weeklyEvents() {
		ListView list = (ListView) AppHost.current().findViewById(R.id.weekly_timeclock_events_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TimeClockEvent) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static MenuItem menuItem(int id) {
		Menu menu = shadowOf(AppHost.current()).getOptionsMenu();
		assertNotNull("no options menu", menu);
		return menu.findItem(id);
	}

	private static String title() {
		return String.valueOf(AppHost.current().getActionBar().getTitle());
	}
}
