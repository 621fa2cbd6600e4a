package com.dradalor.lutronhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.widget.TimeClockEventRow;
import com.dradalor.lutronhomeplus.R;
import com.dradalor.standin.processor.StandInProcessor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live jobs against a processor: each test saves a real system for a stand-in processor on
 * 127.0.0.1 (as the system settings screen saves one), starts the app onto it and drives the screens
 * as a user would, while a second telnet client reads and changes the processor's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessorJobsTest {

	private StandInProcessor mProcessor;
	private File mXml;
	private boolean mHwi;
	private String mPassword;
	/** The saved system's name, one per test, as the saved systems outlive a test. */
	private String mName;

	/**
	 * Each test is a new start of the app's process: no system is loaded yet and the log files open in
	 * this test's storage (the app's singletons outlive a test).
	 */
	@Before
	public void newProcess() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
		TelnetManager.getInstance().stopLogging();
		TelnetManager.getInstance().startLogging();
		DebugLog.getInstance().stopLogging();
		DebugLog.getInstance().startLogging();
	}

	@After
	public void stopProcessor() {
		// The app's process ends with the test: its link closes before the stand-in stops, so no
		// disconnect reaches the next test's screens
		TelnetManager.getInstance().clearAllListeners();
		TelnetManager.getInstance().killConnectionSoftlyWithHisWords();
		if (mProcessor != null) {
			mProcessor.stop();
		}
	}

	/**
	 * The dimmer's On reaches the processor, and a level another client sets there comes back
	 * as ~OUTPUT and moves the zone's level text and slider.
	 */
	@Test
	public void zoneControlFollowsTheProcessor() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		AppHost.tapText("Main Floor");
		AppHost.tapText("Kitchen");
		AppHost.tapTile("Lights");
		View cell = zoneCell("Kitchen Downlights");
		AppHost.tap(cell.findViewById(R.id.dimmed_zonecontrol_on_button));
		assertReply("~OUTPUT,20,1,100.00", "?OUTPUT,20,1");

		query("#OUTPUT,20,1,40");
		TextView level = (TextView) cell.findViewById(R.id.zone_level_text);
		AppHost.waitFor(() -> "40%".contentEquals(level.getText()), 5000);
		assertEquals("40%", level.getText().toString());
		assertEquals(40, slider(cell).getProgress());
	}

	/** The keypad (QS): a press of Cooking runs its scene on the processor; the ~DEVICE LED reply lights it. */
	@Test
	public void keypadPressLightsItsLed() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		pressCookingInKitchen("Main Floor");
		assertReply("~DEVICE,40,81,9,1", "?DEVICE,40,81,9");
	}

	/** The keypad (HWI): KBP on the HWI keypad runs its scene; the KLS reply lights the button's LED. */
	@Test
	public void hwiKeypadPressLightsItsLed() throws Exception {
		startOn("HWI", "hwi_demo.xml", "secret");
		pressCookingInKitchen("First Floor");
		assertReply("DL, [01:04:01], 100.00", "RDL,[1:4:1]");
	}

	/** On the floor's Kitchen Entry keypad, presses the unlit Cooking button and waits for its LED to light. */
	private static void pressCookingInKitchen(String floor) {
		AppHost.tapText(floor);
		AppHost.tapText("Kitchen");
		AppHost.tapTile("Kitchen Entry");
		View cooking = findText(AppHost.current().getWindow().getDecorView(), "Cooking");
		assertFalse(ledOn(cooking));
		press(cooking);
		AppHost.waitFor(() -> ledOn(cooking), 5000);
		assertTrue("LED not lit", ledOn(cooking));
	}

	/**
	 * With editing allowed, an event's switch disables it on the processor; the processor
	 * enabling it again turns the switch back on.
	 */
	@Test
	public void timeclockEventSwitchFollowsTheProcessor() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		allowEditing();
		AppHost.tapText("Main Floor");
		AppHost.tapText("Kitchen");
		AppHost.tapTile("Timeclock");
		View row = findText(AppHost.current().getWindow().getDecorView(), "Away Evening");
		while (!(row instanceof TimeClockEventRow)) {
			row = (View) row.getParent();
		}
		Switch enabled = (Switch) row.findViewById(R.id.timeclock_event_enable_disable);
		assertTrue(enabled.isShown() && enabled.isChecked());
		AppHost.tap(enabled);
		assertReply("~TIMECLOCK,60,6,6,2", "?TIMECLOCK,60,6,6");

		query("#TIMECLOCK,60,6,6,1");
		AppHost.waitFor(enabled::isChecked, 5000);
		assertTrue("switch not back on", enabled.isChecked());
	}

	/**
	 * With live edits on in an event's editor, a preset that the processor reports for a shade
	 * group that has no such scene leaves the group's scene as it was.
	 */
	@Test
	public void shadeGroupKeepsItsSceneOnAnUnknownPreset() throws Exception {
		startOn("HWQS", "hwqs_demo.xml", "");
		allowEditing();
		AppHost.tapText("First Floor");
		AppHost.tapText("Foyer");
		AppHost.tapTile("Timeclock");
		AppHost.tapText("Residence Schedule");
		AppHost.tapText("Close Shades");
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		AppHost.tap(R.id.enable_live_edits_toggle);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.tap(R.id.shades_layout);
		AppHost.tapText("First Floor");
		AppHost.tapText("Dining Room");
		TextView scene = (TextView) AppHost.rowOf(AppHost.current().getWindow().getDecorView(), "Dining Shades")
				.findViewById(R.id.zone_level_text);
		assertEquals("Close", scene.getText().toString());

		query("#SHADEGRP,130,6,0");
		AppHost.idle(1000);
		assertEquals("Close", scene.getText().toString());
	}

	/**
	 * Raise sends the new heat setpoint once the user stops pressing; a setpoint set on the
	 * processor comes back as ~HVAC and shows.
	 */
	@Test
	public void setpointFollowsTheProcessor() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		AppHost.tapText("Main Floor");
		AppHost.tapText("Kitchen");
		AppHost.tapTile("Temperature");
		TextView setpoint = (TextView) AppHost.current().findViewById(R.id.set_point_temp);
		AppHost.waitFor(() -> "68 °F".contentEquals(setpoint.getText()), 5000);
		press(AppHost.current().findViewById(R.id.temp_raise_button));
		assertEquals("69 °F", setpoint.getText().toString());
		// The app collects presses for 3 s before it sends them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertReply("~HVAC,70,2,69,76", "?HVAC,70,2");

		query("#HVAC,70,2,72,80");
		AppHost.waitFor(() -> "72 °F".contentEquals(setpoint.getText()), 5000);
		assertEquals("72 °F", setpoint.getText().toString());
	}

	/**
	 * A new XML file on the processor (a renamed room, a new export date) is announced by
	 * ~SYSTEM; the app downloads it again and shows the new name where the user was.
	 */
	@Test
	public void changedXmlIsLoadedAgain() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		AppHost.tapText("Main Floor");
		assertTrue("the app turned on XML monitoring", AppHost.waitFor(() -> mProcessor.isMonitoring("25"), 15000));
		editXml("Area Name=\"Kitchen\"", "Area Name=\"Chef Kitchen\"", "<DbExportDate>01/15/2024", "<DbExportDate>02/20/2024");
		AppHost.waitFor(() -> AppHost.visibleText().contains("Chef Kitchen"), 30000);
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUIAreaList && AppHost.visibleText().contains("Chef Kitchen"));
		assertTrue(SystemManager.getInstance().getDefaultSystem().getExportDateAndTime().contains("02/20/2024"));
	}

	/**
	 * From the systems list's context menu, Send Diagnostics finds the processor by its GUID, logs
	 * in as its admin, pulls its logs (the RA2 event log in ten parts) and mails them in the support
	 * file; Download Again fetches a file whose date did not change; Delete asks first, removes
	 * the row and saves another system as the default.
	 */
	@Test
	public void systemContextMenu() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		AppHost.tapMenuItem(R.id.edit_systems_from_menu);
		contextItem(mName, R.string.menu_send_diagnostics);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> !AppHost.otherIntents().isEmpty(), 20000);
		Map<String, String> zip = attachment(AppHost.otherIntents().get(0));
		assertTrue(zip.keySet().toString(), zip.containsKey(SystemManager.getInstance().getDefaultSystem().getFileName()));
		String events = entry(zip, "Proc_Event");
		assertTrue(events, events.contains("login " + StandInProcessor.DEFAULT_USER) && events.contains("login admin"));
		assertEquals(events, 10, events.split("End Of Event Log", -1).length - 1);
		assertTrue(entry(zip, "Proc_Connected_Devices"), entry(zip, "Proc_Connected_Devices").contains("40, Kitchen Keypad, SEETOUCH_KEYPAD"));
		assertTrue(entry(zip, "Proc_Disconnected_Devices"), entry(zip, "Proc_Disconnected_Devices").contains("Disconnected devices: 0"));

		editXml("Area Name=\"Kitchen\"", "Area Name=\"Chef Kitchen\"");
		contextItem(mName, R.string.menu_redownload_system);
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 30000);
		AppHost.tapText("Main Floor");
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Chef Kitchen"));

		AppHost.tapMenuItem(R.id.edit_systems_from_menu);
		contextItem(mName, R.string.menu_delete_system);
		assertTrue(AppHost.visibleText().contains(text(R.string.delete_confirmation)));
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.current() instanceof GUIEditSystems);
		assertFalse(AppHost.visibleText(), AppHost.visibleText().contains(mName));
		for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
			assertFalse(mName.equals(system.getName()));
		}
		// the app's next start loads the default that the delete chose in place of the deleted one
		SystemManager.getInstance().initializeSystems();
		assertFalse(mName.equals(SystemManager.getInstance().getDefaultSystem().getName()));
	}

	/**
	 * The menu's Send support file asks the processor for its status (?system,13) and mails a
	 * zip to support holding the telnet log with the processor's reply and the system's XML.
	 */
	@Test
	public void supportFileIsMailed() throws Exception {
		startOn("RA2", "ra2_demo.xml", "");
		AppHost.tapMenuItem(R.id.send_support_file);
		AppHost.waitFor(() -> !AppHost.otherIntents().isEmpty(), 15000);
		Intent mail = AppHost.otherIntents().get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {text(R.string.contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Map<String, String> zip = attachment(mail);
		String log = telnetLog(zip);
		assertTrue(log, log.contains("?system,13"));
		assertTrue(log, log.substring(log.indexOf("?system,13")).contains("Serial No.: " + mProcessor.getSerialNumber()));
		assertEquals(new String(Files.readAllBytes(mXml.toPath()), StandardCharsets.UTF_8),
				zip.get(SystemManager.getInstance().getDefaultSystem().getFileName()));
	}

	/**
	 * Starts a stand-in processor on a copy of the XML file, saves a system for it as the system
	 * settings screen does (as one found by discovery, with serial and GUID), with the terms accepted,
	 * and starts the app, which loads it.
	 */
	private void startOn(String family, String xml, String password) throws Exception {
		mHwi = family.equals("HWI");
		mPassword = password;
		mXml = File.createTempFile("standin", ".xml");
		mXml.deleteOnExit();
		Files.copy(new File("src/main/res/raw/" + xml).toPath(), mXml.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		mProcessor = StandInProcessor.start(mXml, family, 0, 0, 0, 0, StandInProcessor.DEFAULT_USER, password);
		System.setProperty("lhc.multicast.group", "127.0.0.1");
		System.setProperty("lhc.multicast.port", String.valueOf(mProcessor.getUdpPort()));

		ProcessorSystem system = new ProcessorSystem();
		mName = "Stand-in " + family + " " + mProcessor.getTelnetPort();
		system.setName(mName);
		system.setUrl("127.0.0.1");
		system.setTelnetUsername(StandInProcessor.DEFAULT_USER);
		system.setTelnetPassword(password);
		system.setTelnetPort(mProcessor.getTelnetPort());
		system.setXMLDownloadPort(mHwi ? mProcessor.getFtpPort() : mProcessor.getHttpPort());
		system.setSystemType(family.equals("RA2") ? SystemType.RADIORA2 : SystemType.valueOf(family));
		system.setSerialNumber(mProcessor.getSerialNumber());
		system.setGuid(mProcessor.getGuid());
		SystemManager.getInstance().addOrEditSystemAndSetAsDefault(system);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("eula_privacy_policy_accepted", true).commit();

		AppHost.start();
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 30000);
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUIAreaList);
	}

	/** Rewrites the processor's XML file, replacing each pair of texts. */
	private void editXml(String... replacements) throws Exception {
		String xml = new String(Files.readAllBytes(mXml.toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			xml = xml.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(mXml.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a command as another telnet client of the processor, and returns its reply. */
	private String query(String command) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", mProcessor.getTelnetPort())) {
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String prompt = mHwi ? "LNET> " : "QNET> ";
			readUntil(in, mHwi ? "LOGIN: " : "login: ");
			String login = mHwi ? StandInProcessor.DEFAULT_USER + ", " + mPassword : StandInProcessor.DEFAULT_USER + "\r\n" + mPassword;
			out.write((login + "\r\n").getBytes(StandardCharsets.UTF_8));
			readUntil(in, prompt);
			out.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
			return readUntil(in, prompt).trim();
		}
	}

	/** Asks the processor until it gives the expected reply, for at most 5 s while the app runs. */
	private void assertReply(String expected, String command) throws Exception {
		String[] reply = {query(command)};
		long deadline = System.currentTimeMillis() + 5000;
		while (!expected.equals(reply[0]) && System.currentTimeMillis() < deadline) {
			AppHost.waitFor(() -> false, 100);
			reply[0] = query(command);
		}
		assertEquals(expected, reply[0]);
	}

	private static String readUntil(InputStream in, String end) throws Exception {
		StringBuilder text = new StringBuilder();
		int c;
		while (!text.toString().endsWith(end) && (c = in.read()) != -1) {
			text.append((char) c);
		}
		return text.substring(0, Math.max(0, text.length() - end.length()));
	}

	/** The zip attached to a mail intent, as entry name to text. */
	private static Map<String, String> attachment(Intent mail) throws Exception {
		Map<String, String> entries = new HashMap<>();
		try (ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private static String telnetLog(Map<String, String> zip) {
		return entry(zip, "Telnet");
	}

	/** The text of the zip's entry whose name starts with the prefix. */
	private static String entry(Map<String, String> zip, String prefix) {
		for (Map.Entry<String, String> entry : zip.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				return entry.getValue();
			}
		}
		throw new AssertionError("no " + prefix + " in " + zip.keySet());
	}

	/** Scrolls the systems list to a row, long-presses it and taps an item of its context menu. */
	private static void contextItem(String row, int item) {
		ListView systems = (ListView) AppHost.current().findViewById(R.id.editsystems_systemslist);
		for (int i = 0; i < systems.getAdapter().getCount(); i++) {
			if (row.equals(((ProcessorSystem) systems.getAdapter().getItem(i)).getName())) {
				systems.setSelection(i);
			}
		}
		AppHost.settle();
		AppHost.longPressText(row);
		AppHost.tapText(text(item));
	}

	/** Menu Settings, tick "Allow editing", back: homeowner editing on, as a user turns it on. */
	private static void allowEditing() {
		AppHost.tapMenuItem(R.id.edit_settings);
		ListView list = (ListView) AppHost.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && text(R.string.pref_enable_homeowner_editing).contentEquals(((Preference) item).getTitle())) {
				AppHost.tapItem(list, i);
				AppHost.back();
				return;
			}
		}
		throw new AssertionError("no setting Allow editing");
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Swipes the zone pager to the zone's page and returns its cell. */
	private static View zoneCell(String zone) {
		ViewPager pager = (ViewPager) AppHost.current().findViewById(R.id.keypad_viewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			AppHost.settle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView name = (TextView) pager.getChildAt(i).findViewById(R.id.zone_name_text);
				if (name != null && zone.contentEquals(name.getText())) {
					return pager.getChildAt(i);
				}
			}
		}
		throw new AssertionError(zone + " has no page");
	}

	private static SeekBar slider(View v) {
		if (v instanceof SeekBar) {
			return (SeekBar) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SeekBar s = slider(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/** A keypad button shows its LED lit through its background. */
	private static boolean ledOn(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.keypad_button_led_on_selector;
	}

	/** A finger's tap: down, then up. */
	private static void press(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.settle();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
