package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.InAppBilling.IabHelper;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GuiRemoteAccessAccount;
import com.dradalor.lutronhome.activity.GuiRemoteAccessLogin;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;
import com.dradalor.standin.processor.StandInProcessor;
import com.dradalor.standin.remoteaccess.StandInRemoteAccessService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Remote access from the app's start: logging in and out and resetting the password, enabling
 * remote access for a system with a new account, the account page, the cloud refresh of the
 * systems list, and remote use through the bridge. The cloud service is the stand-in on
 * 127.0.0.1; the payment screen's own paths are PaymentTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

	private static final String LOGIN = "owner@example.com";
	private static final String PASSWORD = "secret-1234";
	/**
	 * This is 86,400.
	 */
	private static final int DAY_SECONDS = 24 * 60 * 60;

	private final StandInRemoteAccessService mService = new StandInRemoteAccessService();
	private StandInProcessor mProcessor;

	@Before
	public void startService() throws Exception {
		mService.start(0);
		// Left set after the test too (each test class has its own JVM): app work still running
		// then, such as a splash screen's connection race, stays on 127.0.0.1 and never turns to
		// the real service host or multicast group
		System.setProperty(StandInRemoteAccessService.URL_PROPERTY, mService.getServiceUrl());
		System.setProperty("lhc.multicast.group", "127.0.0.1");
		System.setProperty("lhc.multicast.port", String.valueOf(closedPort()));
		// The manager is a JVM-wide singleton: a session from an earlier test of this class ends here
		RemoteAccessManager.getInstance().logout();
	}

	@After
	public void stopStandIns() {
		// The telnet manager is a JVM-wide singleton too; its session is ended so the next test
		// does not start connected.
		TelnetManager.getInstance().killConnectionSoftlyWithHisWords();
		if (mProcessor != null) {
			mProcessor.stop();
		}
		mService.stop();
	}

	/**
	 * A wrong password gets its dialog, the reset link reports the mail sent, the right
	 * password of a paid account opens the systems list, and Logout on the account page ends the
	 * session (a new login is required) and opens the login screen.
	 */
	@Test
	public void loginForgotPasswordAndLogout() throws Exception {
		mService.createAccount(LOGIN, PASSWORD, null);
		// Only a paid account's login lands on the systems list; the checks after the good login
		// depend on it.
		payOnServer(LOGIN, PASSWORD, 365);
		startApp();

		AppHost.tapMenuItem(R.id.action_cloud);
		logIn(LOGIN, "wrong-password");
		assertEquals(string(R.string.account_bad_credentials), dialogMessage());
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEUTRAL);

		AppHost.tap(R.id.remote_access_password_reset);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> string(R.string.reset_password_success).equals(dialogMessage()), 15000);
		assertEquals(string(R.string.reset_password_success), dialogMessage());
		AppHost.tapDialogButton(DialogInterface.BUTTON_NEUTRAL);

		logIn(LOGIN, PASSWORD);
		assertTrue(AppHost.current() instanceof GUIEditSystems);
		AppHost.tapMenuItem(R.id.action_cloud);
		assertTrue(AppHost.current() instanceof GuiRemoteAccessAccount);
		AppHost.tap(R.id.remote_access_logout_button);
		assertTrue(AppHost.current() instanceof GuiRemoteAccessLogin);
		assertTrue(RemoteAccessManager.getInstance().isNewLoginRequired());
	}

	/**
	 * A processor found on the network is added with remote access allowed; with no login
	 * yet, the user creates an account for it and pays (the billing stand-in set paid), and the
	 * system appears in the list with its cloud customer and device ids.
	 */
	@Test
	public void enableRemoteAccessWithNewAccount() throws Exception {
		StandInProcessor processor = startProcessor();
		// The registered local port is the processor's telnet port, matching the system the app
		// adds from discovery.
		int deviceId = mService.registerSystem(processor.getSerialNumber(), processor.getGuid(), "Lake House", 1, "127.0.0.1",
				processor.getTelnetPort(), StandInProcessor.DEFAULT_USER, StandInProcessor.DEFAULT_PASSWORD, "127.0.0.1", processor.getTelnetPort(), null);
		IabHelper.setNextPurchaseSucceedsForTest();
		startApp();
		AppHost.tapMenuItem(R.id.action_add);
		AppHost.waitFor(() -> AppHost.visibleText().contains("Stand-in RA2"), 10000);
		// The phone's Wi-Fi network is the processor's: mask 255.0.0.0, gateway and DNS 127.0.0.1
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0xFF;
		dhcp.gateway = 0x0100007F;
		dhcp.dns1 = 0x0100007F;
		shadowOf((WifiManager) AppHost.current().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		AppHost.tapText("Stand-in RA2");
		AppHost.tap(R.id.addsystem1_allow_remote);

		Activity create = AppHost.current();
		((EditText) create.findViewById(R.id.remote_access_username_box)).setText(LOGIN);
		((EditText) create.findViewById(R.id.remote_access_confirm_username_box)).setText(LOGIN);
		((EditText) create.findViewById(R.id.remote_access_password_box)).setText(PASSWORD);
		((EditText) create.findViewById(R.id.remote_access_confirm_password_box)).setText(PASSWORD);
		AppHost.tap(R.id.remote_access_register_button);
		// The new account pays; then the splash screen loads the new system, whose XML is not
		// served on the port (80) that discovered RA2 processors get, and Cancel leads to the list
		AppHost.waitFor(() -> string(R.string.xml_download_error).equals(dialogMessage()), 40000);
		AppHost.tapText(string(R.string.cancel));
		AppHost.waitFor(() -> cloudSystem(processor.getGuid()) != null, 15000);
		ProcessorSystem system = cloudSystem(processor.getGuid());
		assertEquals(deviceId, system.getCloudDeviceId());
		assertTrue(system.getCloudCustomerId() > 0);
		assertEquals(1, rowsShowing("Lake House"));
	}

	/**
	 * The account page of an account paid for one more month shows the login and offers
	 * Renew; a new e-mail and a new password reach the service (the new pair logs in there),
	 * and Renew opens the payment screen.
	 */
	@Test
	public void accountPageChangesEmailAndPasswordAndRenews() throws Exception {
		logInToLakeHouseAccount(30);
		AppHost.tapMenuItem(R.id.action_cloud);
		assertTrue(AppHost.visibleText().contains(LOGIN));
		// isShown is true only if the button and all its ancestors are visible.
		assertTrue("Renew is not shown", AppHost.current().findViewById(R.id.remote_access_payment_button).isShown());

		AppHost.tap(R.id.remote_access_change_email_button);
		fillDialogAndConfirm("new-owner@example.com");
		assertEquals("new-owner@example.com", RemoteAccessManager.getInstance().getUsername());
		AppHost.tap(R.id.remote_access_change_pw_button);
		fillDialogAndConfirm(PASSWORD, "new-secret-5678", "new-secret-5678");
		assertEquals("Success", element(post("LoginNew", "<LoginRequest><Username>new-owner@example.com</Username>"
				+ "<Password>new-secret-5678</Password></LoginRequest>"), "LoginResult"));

		AppHost.tap(R.id.remote_access_payment_button);
		// The purchase flow shows this titled dialog. It may be gone before the check, so all
		// dialogs ever shown are searched.
		assertTrue("the payment screen never opened", AppHost.waitFor(() -> shownDialogTitled(string(R.string.completing_purchase)), 15000));
	}

	/**
	 * Coming back to the systems list refreshes it from the cloud: a system the account
	 * gained elsewhere is added, the known one is kept once, and after logging in to another
	 * account the first account's system is removed.
	 */
	@Test
	public void cloudRefreshSyncsSystemsList() throws Exception {
		// Both address and port pairs of these systems point at closed ports, so nothing answers
		// for them.
		mService.registerSystem("0A1B2C3D", "GUID-LAKE", "Lake House", 1, "127.0.0.1", closedPort(), "user", "", "127.0.0.1", closedPort(), null);
		mService.registerSystem("0E0F1011", "GUID-CITY", "City Flat", 2, "127.0.0.1", closedPort(), "user", "", "127.0.0.1", closedPort(), null);
		mService.createAccount(LOGIN, PASSWORD, "0A1B2C3D");
		mService.createAccount("partner@example.com", "partner-1234", "0E0F1011");
		payOnServer(LOGIN, PASSWORD, 365);
		payOnServer("partner@example.com", "partner-1234", 365);
		startApp();
		AppHost.tapMenuItem(R.id.action_cloud);
		logIn(LOGIN, PASSWORD);
		assertEquals(1, rowsShowing("Lake House"));
		assertEquals(0, rowsShowing("City Flat"));

		// The merge happens on the service alone. Opening the account page and going back makes
		// the list refresh from the cloud.
		mergeOnServer(LOGIN, PASSWORD, "partner@example.com", "partner-1234");
		AppHost.tapMenuItem(R.id.action_cloud);
		AppHost.back();
		// waitFor's result is not checked here; the asserts that follow fail the test if it timed
		// out.
		AppHost.waitFor(() -> rowsShowing("City Flat") == 1, 15000);
		assertEquals(1, rowsShowing("City Flat"));
		assertEquals(1, rowsShowing("Lake House"));

		AppHost.tapMenuItem(R.id.action_cloud);
		AppHost.tap(R.id.remote_access_logout_button);
		logIn("partner@example.com", "partner-1234");
		// After switching accounts, the refresh drops systems of the previous account.
		AppHost.waitFor(() -> rowsShowing("Lake House") == 0, 15000);
		assertEquals(0, rowsShowing("Lake House"));
		assertEquals(1, rowsShowing("City Flat"));
	}

	/**
	 * Once the account is paid, the cloud system's connection race is won by the bridge
	 * (its local address answers nothing) and a zone command reaches the processor through it.
	 */
	@Test
	public void remoteUseGoesThroughBridge() throws Exception {
		StandInProcessor processor = startProcessor();
		// The local port is closed and the second address and port are the processor's telnet
		// port, so only the bridge can connect.
		mService.registerSystem(processor.getSerialNumber(), processor.getGuid(), "Lake House", 1, "127.0.0.1", closedPort(),
				StandInProcessor.DEFAULT_USER, StandInProcessor.DEFAULT_PASSWORD, "127.0.0.1", processor.getTelnetPort(),
				"http://127.0.0.1:" + processor.getHttpPort() + "/DbXmlInfo.xml");
		mService.createAccount(LOGIN, PASSWORD, processor.getSerialNumber());
		IabHelper.setNextPurchaseSucceedsForTest();
		startApp();
		AppHost.tapMenuItem(R.id.action_cloud);
		logIn(LOGIN, PASSWORD);
		AppHost.waitFor(() -> AppHost.current() instanceof GUIEditSystems && rowsShowing("Lake House") == 1, 30000);
		AppHost.tapText("Lake House");
		AppHost.waitFor(() -> AppHost.visibleText().contains("Main Floor"), 40000);
		assertTrue("the bridge did not win", TelnetManager.getInstance().isRemoteConnection());

		AppHost.tapText("Main Floor");
		AppHost.tapText("Kitchen");
		AppHost.tap(R.id.areamenu_top_left_button);
		assertTrue(AppHost.visibleText().startsWith("[title] Lights\nKitchen Downlights\n"));
		AppHost.tapText("On");
		// Output 20 must read 100.00 on the processor itself, through a session apart from the
		// app's.
		assertEquals("100.00", outputLevel(processor, 20));
	}

	/**
	 * A cloud system whose processor is not connected to the service (nothing answers on its
	 * telnet port) fails here and through the bridge, and the app says it is not reachable through
	 * remote access.
	 */
	@Test
	public void unreachableSystemIsReported() throws Exception {
		logInToLakeHouseAccount(365);
		AppHost.waitFor(() -> AppHost.current() instanceof GUIEditSystems && rowsShowing("Lake House") == 1, 30000);
		AppHost.tapText("Lake House");
		// The visible text is the failure message. 60 s leaves room for the local and bridge
		// attempts to fail in turn.
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> string(R.string.error_contacting_broker).equals(dialogMessage()), 60000));
	}

	/** Starts the RA2 processor stand-in with the RA2 demo project; discovery finds it. */
	private StandInProcessor startProcessor() throws Exception {
		mProcessor = StandInProcessor.start(new File("src/main/res/raw/ra2_demo.xml"), "RA2", 0, 0, 0, 0);
		System.setProperty("lhc.multicast.port", String.valueOf(mProcessor.getUdpPort()));
		return mProcessor;
	}

	/**
	 * Asks the processor itself, over a telnet session of its own, for an output's level, waiting
	 * a little for it to become 100.
	 */
	private static String outputLevel(StandInProcessor processor, int id) throws Exception {
		String level = null;
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), processor.getTelnetPort())) {
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			readUntil(in, "login: ");
			out.write((StandInProcessor.DEFAULT_USER + "\r\n").getBytes(StandardCharsets.UTF_8));
			readUntil(in, "password: ");
			out.write((StandInProcessor.DEFAULT_PASSWORD + "\r\n").getBytes(StandardCharsets.UTF_8));
			readUntil(in, "QNET> ");
			// This tries up to 50 times, 100 ms apart (about 5 s plus reads), because the On
			// command reaches the processor through the bridge after the tap returns. It gives the
			// last level read, or null.
			for (int i = 0; i < 50 && !"100.00".equals(level); i++) {
				out.write(("?OUTPUT," + id + ",1\r\n").getBytes(StandardCharsets.UTF_8));
				// Reading up to the next prompt takes exactly one reply per query. The group
				// captures a level such as "100.00".
				Matcher m = Pattern.compile("~OUTPUT," + id + ",1,([0-9.]+)").matcher(readUntil(in, "QNET> "));
				level = m.find() ? m.group(1) : null;
				Thread.sleep(100);
			}
		}
		return level;
	}

	private static String readUntil(InputStream in, String end) throws Exception {
		StringBuilder text = new StringBuilder();
		// This ends early with what was read if the stream closes. With the 5000 ms socket
		// timeout, a silent peer makes read throw instead of hanging.
		while (text.indexOf(end) == -1) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			// Each byte becomes one char, which is right for the ASCII the telnet session sends.
			text.append((char) c);
		}
		return text.toString();
	}

	/** The saved system with this GUID that has cloud customer and device ids, or null. */
	private static ProcessorSystem cloudSystem(String guid) {
		for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
			// The GUID is matched regardless of case, and only systems with cloud customer and
			// device ids count.
			if (guid.equalsIgnoreCase(system.getGuid()) && system.isRemoteAccessSystem()) {
				return system;
			}
		}
		return null;
	}

	/** A local port on which nothing listens. */
	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port. The socket is closed on return, so nothing
		// listens there afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Starts the app from its launcher activity and accepts the terms, as on a first launch. */
	private static void startApp() {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
	}

	/**
	 * An account paid for this many days whose one system, Lake House, has nothing answering on its
	 * ports; the app is started and logged in to it from the cloud menu.
	 */
	private void logInToLakeHouseAccount(int paidDays) throws Exception {
		// Both ports are closed: any connection attempt to Lake House fails, locally and through
		// the bridge.
		mService.registerSystem("0A1B2C3D", "GUID-LAKE", "Lake House", 1, "127.0.0.1", closedPort(), "user", "", "127.0.0.1", closedPort(), null);
		mService.createAccount(LOGIN, PASSWORD, "0A1B2C3D");
		payOnServer(LOGIN, PASSWORD, paidDays);
		startApp();
		AppHost.tapMenuItem(R.id.action_cloud);
		logIn(LOGIN, PASSWORD);
	}

	/** Types the login and password on the login screen, taps Log in and waits for the answer. */
	private static void logIn(String login, String password) {
		Activity screen = AppHost.current();
		((EditText) screen.findViewById(R.id.remote_access_username_box)).setText(login);
		((EditText) screen.findViewById(R.id.remote_access_password_box)).setText(password);
		AppHost.tap(R.id.remote_access_login_button);
		// && binds tighter than ||, so this waits until the screen changes or an alert with a
		// message is up. A timeout is not a failure here; the caller's next assert is.
		AppHost.waitFor(() -> AppHost.current() != screen || AppHost.dialog() != null && dialogMessage() != null, 20000);
	}

	/** Types the values into the edit fields of the dialog on top, in order, and taps OK. */
	private static void fillDialogAndConfirm(String... values) {
		List<EditText> fields = new ArrayList<>();
		collect(AppHost.dialog().getWindow().getDecorView(), EditText.class, fields);
		// The values fill the fields in view-tree order. More values than fields throws; extra
		// fields are left as they are.
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		Dialog dialog = AppHost.dialog();
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The dialog is taken before the tap, so the wait is on this dialog and not on one opened
		// by the confirm.
		AppHost.waitFor(() -> !dialog.isShowing(), 15000);
		assertTrue("the dialog stayed open: " + dialogMessage(), !dialog.isShowing());
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** The number of rows of the systems list on top that show this name. */
	private static int rowsShowing(String name) {
		ListView list = (ListView) AppHost.current().findViewById(R.id.editsystems_systemslist);
		int count = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each item, so rows scrolled off screen are
			// counted too.
			View row = list.getAdapter().getView(i, null, list);
			if (name.contentEquals(((TextView) row.findViewById(R.id.editsystems_name)).getText())) {
				count++;
			}
		}
		return count;
	}

	/** Whether a dialog with this title has been shown. */
	private static boolean shownDialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A missing title becomes the text "null" and matches no real title.
			if (title.contentEquals(String.valueOf(shadowOf(d).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	/** The message of the alert dialog on top, or null. */
	private static String dialogMessage() {
		// This also returns null when no dialog is up, since instanceof is false for null.
		if (!(AppHost.dialog() instanceof AlertDialog)) {
			return null;
		}
		TextView message = (TextView) AppHost.dialog().findViewById(android.R.id.message);
		return message == null ? null : String.valueOf(message.getText());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Records on the service a purchase of remote access made earlier, elsewhere, for the
	 * login's customer: paid for the given number of days from now.
	 */
	private void payOnServer(String login, String password, int days) throws Exception {
		String reply = post("LoginNew", "<LoginRequest><Username>" + login + "</Username><Password>" + password
				+ "</Password></LoginRequest>");
		// 365 days is 31,536,000 seconds and 30 days is 2,592,000, well within int.
		post("AddCustomerManagedFeature", "<AddCustomerManagedFeatureRequest><SessionToken>" + element(reply, "SessionToken")
				+ "</SessionToken><CustomerId>" + element(reply, "DefaultCustomerId") + "</CustomerId><AddOn>DradalorRemoteAccess</AddOn>"
				+ "<PaymentInfo><PaymentId>earlier-purchase</PaymentId><PurchaseValidUntilSeconds>" + days * DAY_SECONDS
				+ "</PurchaseValidUntilSeconds></PaymentInfo></AddCustomerManagedFeatureRequest>");
	}

	/** Gives the login the other login's customers on the service, as a merge elsewhere would. */
	private void mergeOnServer(String login, String password, String otherLogin, String otherPassword) throws Exception {
		String reply = post("LoginNew", "<LoginRequest><Username>" + login + "</Username><Password>" + password
				+ "</Password></LoginRequest>");
		post("MergeLogins", "<MergeLoginsRequest><SessionToken>" + element(reply, "SessionToken") + "</SessionToken><CustomerId>"
				+ element(reply, "DefaultCustomerId") + "</CustomerId><OtherLoginName>" + otherLogin + "</OtherLoginName><OtherPassword>"
				+ otherPassword + "</OtherPassword><DeleteOtherLogin>false</DeleteOtherLogin></MergeLoginsRequest>");
	}

	private String post(String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mService.getServiceUrl() + "?method=" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws IOException on an error status, so a request the service
		// rejects fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String element(String xml, String name) {
		// This takes the first match only. A value containing '<' is not matched, and a missing
		// element gives null.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
