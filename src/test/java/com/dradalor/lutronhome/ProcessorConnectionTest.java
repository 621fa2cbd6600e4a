package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAddSystem;
import com.dradalor.lutronhome.activity.GUIAddSystemStep1;
import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISystemSettings;
import com.dradalor.lutronhome.activity.GUIZoneControl;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;
import com.dradalor.standin.processor.StandInProcessor;
import com.dradalor.standin.remoteaccess.StandInRemoteAccessService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connecting to a processor, each job from the app's start against a stand-in processor on 127.0.0.1:
 * adding a system by hand and by discovery, connecting and keeping the project current, a
 * wrong password, and a lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessorConnectionTest {

	private static final String USER = "homeowner";
	private static final String PASSWORD = "lights";
	/** The stand-in's XML is the RA2 demo with its first floor renamed, so its areas tell it from the demo. */
	private static final String FLOOR = "Lakeside Floor";

	private File mXml;
	private StandInProcessor mProcessor;
	private int mTelnetPort;
	private int mHttpPort;
	private int mUdpPort;
	private StandInRemoteAccessService mService;

	/**
	 * Each test is a new start of a new install, with only the demo systems saved, no system loaded and no
	 * editing allowed; Robolectric keeps the app's singletons, and so its database, from the test before.
	 */
	@Before
	public void newInstall() throws Exception {
		SystemManager systems = SystemManager.getInstance();
		// Iterates over a copy because deleteSystem changes the manager's list.
		for (ProcessorSystem system : new ArrayList<>(systems.getSystems())) {
			if (!systems.isDemoSystem(system)) {
				systems.deleteSystem(system.getID(), null);
			}
		}
		// A delete makes another system the saved default; a new install has none
		GeneralHelper.getDradalorSharedPreferences().edit().remove("com.dradalor.lutronhome.systemmanager.defaultsystem").commit();
		// Reads the systems again now that the saved default is gone.
		systems.initializeSystems();
		// -1: no system is loaded, as on a fresh start.
		systems.setCurrentLoadedSystem(-1);
		systems.setEditPermissionsEnabled(false);
		// Each test edits its own temporary copy and never the resource file.
		mXml = File.createTempFile("standin", ".xml");
		mXml.deleteOnExit();
		String xml = new String(Files.readAllBytes(new File("src/main/res/raw/ra2_demo.xml").toPath()), StandardCharsets.UTF_8);
		// Only the Area Name attribute is replaced. If the demo's text differs, FLOOR never
		// appears and assertAreasShown fails.
		Files.write(mXml.toPath(), xml.replace("Area Name=\"Main Floor\"", "Area Name=\"" + FLOOR + "\"").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stopStandIns() {
		// The app's process ends with the test: no screen is left to reconnect when the stand-in stops
		TelnetManager.getInstance().clearAllListeners();
		if (mProcessor != null) {
			mProcessor.stop();
		}
		if (mService != null) {
			// The property keeps pointing at the stopped local service, never at the real one
			mService.stop();
		}
	}

	/**
	 * A system added by hand ("+", Advanced, the settings form, Save) loads from the systems list: the
	 * splash connects, downloads and parses the processor's XML and shows its areas; after a restart the
	 * app reads the system back from its database and loads it again.
	 */
	@Test
	public void systemAddedByHandLoadsAndIsKept() throws Exception {
		startProcessor(0, USER, PASSWORD);
		startToSystems();
		addByHand("Lake House", PASSWORD);
		AppHost.tapText("Lake House");
		assertAreasShown();

		restartApp();
		assertAreasShown();
		assertEquals("Lake House", SystemManager.getInstance().getDefaultSystem().getName());
	}

	/**
	 * The stand-in answers the discovery query and is listed by its name; tapping it checks the
	 * network against the phone's, finds its serial at the remote-access service, and "Use at Home Only"
	 * saves it with the app's own login and loads it (a discovered RA2 system downloads from port 80).
	 */
	@Test
	public void discoveredSystemIsAddedAndLoads() throws Exception {
		startProcessor(80, StandInProcessor.DEFAULT_USER, StandInProcessor.DEFAULT_PASSWORD);
		mService = new StandInRemoteAccessService();
		mService.start(0);
		System.setProperty(StandInRemoteAccessService.URL_PROPERTY, mService.getServiceUrl());
		mService.registerSystem(mProcessor.getSerialNumber(), mProcessor.getGuid(), "Stand-in RA2", 1, "127.0.0.1",
				mProcessor.getTelnetPort(), StandInProcessor.DEFAULT_USER, "", "127.0.0.1", mProcessor.getTelnetPort(), mXml.getPath());
		// The phone is on the processor's network: 127.0.0.1/8, gateway and DNS 127.0.0.1
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x000000FF;
		dhcp.gateway = 0x0100007F;
		dhcp.dns1 = 0x0100007F;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);

		startToSystems();
		AppHost.tapMenuItem(R.id.action_add);
		assertTrue(AppHost.current() instanceof GUIAddSystem);
		// No dialog means the search has finished. The visible text is the failure message.
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.dialog() == null && AppHost.visibleText().contains("Stand-in RA2"), 15000));
		AppHost.tapText("Stand-in RA2");
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAddSystemStep1, 15000));
		AppHost.tap(R.id.addsystem1_at_home);
		assertAreasShown();
		assertEquals(mProcessor.getSerialNumber(), SystemManager.getInstance().getDefaultSystem().getSerialNumber());
	}

	/**
	 * A discovered HWI processor is saved with the FTP port for its XML download (discovery saves an RA2 one
	 * with HTTP 80).
	 */
	@Test
	public void discoveredHwiDownloadsOverFtpPort() {
		ProcessorDiscoveryData hwi = new ProcessorDiscoveryData();
		hwi.setProductFamily("Homeworks");
		// Only the product family is set; it alone decides the download port here.
		assertEquals(21, SystemManager.convertDiscoveryDataIntoSystem(hwi).getXMLDownloadPort());
	}

	/**
	 * After a load, the processor's PCAP reply has set the edit permissions and the processor has XML
	 * monitoring on for the app's session; on the next start the XML timestamp (?SYSTEM,10) is unchanged,
	 * so the app keeps its stored XML although the processor's file has changed.
	 */
	@Test
	public void loadTakesPermissionsMonitorsAndKeepsCurrentXml() throws Exception {
		// Homeowner editing is turned on before the load, so the load's PCAP reply can enable
		// building.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
		startProcessor(0, USER, PASSWORD);
		startToSystems();
		addByHand("Cabin", PASSWORD);
		AppHost.tapText("Cabin");
		assertAreasShown();
		SystemManager systems = SystemManager.getInstance();
		assertTrue(systems.isKeypadBuildingEnabled() && systems.isTimeClockBuildingEnabled() && systems.isBuildingEnabled(EditObjectType.HVAC));
		// 25 is the XML monitoring type from #MONITORING,25,1.
		assertTrue("the processor saw no #MONITORING,25,1", AppHost.waitFor(() -> monitorsOn().contains("25"), 5000));

		// The processor's areas change, its export date and time stay
		mProcessor.stop();
		String xml = new String(Files.readAllBytes(mXml.toPath()), StandardCharsets.UTF_8);
		// Only the areas change, not the export date. If FLOOR still shows after the restart, the
		// app kept its stored XML.
		Files.write(mXml.toPath(), xml.replace(FLOOR, "Renamed Floor").getBytes(StandardCharsets.UTF_8));
		restartProcessor();
		restartApp();
		assertAreasShown();
	}

	/**
	 * A wrong password: the splash shows the bad-login message with Cancel and Retry, and Cancel goes
	 * back to the systems list.
	 */
	@Test
	public void wrongPasswordShowsBadLogin() throws Exception {
		startProcessor(0, USER, PASSWORD);
		startToSystems();
		addByHand("Beach House", "wrong");
		AppHost.tapText("Beach House");
		// The wait's result is not checked. If no dialog came, the cast or findViewById below
		// fails.
		AppHost.waitFor(() -> AppHost.visibleText().contains(text(R.string.retry_connection)), 40000);
		AlertDialog dialog = (AlertDialog) AppHost.dialog();
		assertEquals(text(R.string.bad_login), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(text(R.string.retry_connection), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(text(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The neutral button exists but must not be visible.
		assertFalse("Report Issue shown", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppHost.current() instanceof GUIEditSystems);
	}

	/**
	 * The processor goes away while a zone screen is open: the no-connection dialog appears; once
	 * the processor is back on the same ports, Retry reconnects.
	 */
	@Test
	public void lostConnectionRetryReconnects() throws Exception {
		startProcessor(0, USER, PASSWORD);
		startToSystems();
		addByHand("Ski Lodge", PASSWORD);
		AppHost.tapText("Ski Lodge");
		assertAreasShown();
		AppHost.tapText(FLOOR);
		AppHost.tapText("Kitchen");
		AppHost.tap(R.id.areamenu_top_left_button);
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUIZoneControl);

		mProcessor.stop();
		// Waiting for a lasting dialog means the app's own retry has already failed. The Retry
		// tapped below is then the user's.
		assertTrue(AppHost.visibleText(), waitForLastingDialog(text(R.string.telnet_connection_not_established)));
		restartProcessor();
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A new session turning XML monitoring on shows the reconnect reached the processor.
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.dialog() == null && monitorsOn().contains("25"), 40000));
		assertTrue(TelnetManager.getInstance().isConnected());
	}

	/** Starts the stand-in on free ports, HTTP on the given one (0 for a free one), for this telnet login. */
	private void startProcessor(int httpPort, String user, String password) throws Exception {
		mProcessor = StandInProcessor.start(mXml, "RA2", 0, httpPort, 0, 0, user, password);
		mTelnetPort = mProcessor.getTelnetPort();
		mHttpPort = mProcessor.getHttpPort();
		mUdpPort = mProcessor.getUdpPort();
		// The app's discovery query goes to the stand-in
		System.setProperty("lhc.multicast.group", "127.0.0.1");
		System.setProperty("lhc.multicast.port", String.valueOf(mUdpPort));
	}

	/** Starts the stopped stand-in again on the same ports. */
	private void restartProcessor() throws Exception {
		// Reuses the telnet, HTTP and UDP ports, so the saved system and the discovery properties
		// stay valid.
		mProcessor = StandInProcessor.start(mXml, "RA2", mTelnetPort, mHttpPort, 0, mUdpPort, USER, PASSWORD);
	}

	private static void startToSystems() {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		assertTrue(AppHost.current() instanceof GUIEditSystems);
	}

	/** A new start of the app's process: the application reads its saved systems again, then the launcher opens. */
	private static void restartApp() {
		// With no system loaded, the launcher loads the saved default as a cold start would.
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
		// Runs the application's startup again, which reads the saved systems back from the
		// database.
		RuntimeEnvironment.getApplication().onCreate();
		AppHost.start();
	}

	/** Systems "+", then Advanced, fills the form for the stand-in and saves; ends on the systems list. */
	private void addByHand(String name, String password) {
		AppHost.tapMenuItem(R.id.action_add);
		assertTrue(AppHost.current() instanceof GUIAddSystem);
		// The same menu id is "+" on the systems list and Advanced on the add screen.
		AppHost.tapMenuItem(R.id.action_add);
		assertTrue(AppHost.current() instanceof GUISystemSettings);
		type(R.id.confirm_settings_name, name);
		type(R.id.confirm_settings_url, "127.0.0.1");
		type(R.id.confirm_settings_telnet_port, String.valueOf(mTelnetPort));
		type(R.id.confirm_settings_http_port, String.valueOf(mHttpPort));
		type(R.id.confirm_settings_username, USER);
		type(R.id.confirm_settings_password, password);
		AppHost.tapMenuItem(R.id.action_save);
		assertTrue(AppHost.visibleText(), AppHost.current() instanceof GUIEditSystems);
	}

	/** Waits for the root area list and checks that it shows the stand-in's floors. */
	private static void assertAreasShown() {
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 40000);
		String screen = AppHost.visibleText();
		assertTrue(screen, AppHost.current() instanceof GUIAreaList && screen.contains(FLOOR) && screen.contains("Upstairs"));
	}

	/**
	 * Waits until a dialog with this message has stayed up for three seconds; the app shows the
	 * no-connection dialog, takes it down for a retry of its own, and shows it again when that fails.
	 */
	private static boolean waitForLastingDialog(String message) {
		// A one-element array, since the lambda cannot assign a local variable.
		long[] shownSince = {0};
		return AppHost.waitFor(() -> {
			boolean shown = AppHost.dialog() != null && AppHost.visibleText().contains(message);
			// Resets to 0 whenever the dialog is down, so only an unbroken showing counts.
			// Example: shown at 10000 ms, gone at 11000, shown again at 12000; the wait ends after
			// 15000.
			shownSince[0] = !shown ? 0 : shownSince[0] == 0 ? System.currentTimeMillis() : shownSince[0];
			return shown && System.currentTimeMillis() - shownSince[0] > 3000;
		}, 60000);
	}

	/** The monitoring types that the stand-in's logged-in telnet sessions have turned on. */
	@SuppressWarnings("unchecked")
	private List<String> monitorsOn() {
		List<String> on = new ArrayList<>();
		try {
			Field sessions = StandInProcessor.class.getDeclaredField("mSessions");
			sessions.setAccessible(true);
			for (Object session : (List<Object>) sessions.get(mProcessor)) {
				Field monitors = session.getClass().getDeclaredField("mMonitors");
				monitors.setAccessible(true);
				on.addAll((List<String>) monitors.get(session));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return on;
	}

	private static void type(int id, String text) {
		((EditText) AppHost.current().findViewById(id)).setText(text);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

}
