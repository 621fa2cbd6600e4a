package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dradalor.lutronhome.InAppBilling.IabHelper;
import com.dradalor.lutronhome.activity.GuiRemoteAccessLogin;
import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhomeplus.R;
import com.dradalor.standin.remoteaccess.StandInRemoteAccessService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote-access payment: a user whose account is unpaid logs in, the app opens the payment screen
 * (LoginTask's MUSTPAY path), and only a purchase the billing stand-in reports paid reaches the
 * stand-in service as AddCustomerManagedFeature.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private static final String LOGIN = "owner@example.com";
	private static final String PASSWORD = "secret-1234";

	private final StandInRemoteAccessService mService = new StandInRemoteAccessService();
	private String mOldUrl;

	@Before
	public void startService() throws Exception {
		// The URL is read only after start, so the property names the address the service actually
		// listens on.
		mService.start(0);
		mService.createAccount(LOGIN, PASSWORD, null);
		// Keeps any earlier value so stopService can put it back, or clear it if there was none.
		mOldUrl = System.getProperty(StandInRemoteAccessService.URL_PROPERTY);
		System.setProperty(StandInRemoteAccessService.URL_PROPERTY, mService.getServiceUrl());
	}

	@After
	public void stopService() {
		mService.stop();
		if (mOldUrl == null) {
			System.clearProperty(StandInRemoteAccessService.URL_PROPERTY);
		} else {
			System.setProperty(StandInRemoteAccessService.URL_PROPERTY, mOldUrl);
		}
	}

	/**
	 * Unpaid, the payment screen closes back into the app without a thank-you, and no purchase
	 * (with its expiry) reaches the server.
	 */
	@Test
	public void unpaidPurchaseSendsNothing() throws Exception {
		loginIntoPayment();

		// String.valueOf makes a missing toast compare as text, so the test also passes when no
		// toast was shown.
		assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.thank_you_for_purchase), String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertFalse("the server recorded a purchase", paidOnServer());
	}

	/**
	 * Paid, the purchase reaches the server through sendPaymentInfo: the account becomes paid,
	 * the new expiry date is stored and the user is thanked.
	 */
	@Test
	public void paidPurchaseReachesServer() throws Exception {
		// This must come before the login, because the purchase runs inside loginIntoPayment's
		// wait.
		IabHelper.setNextPurchaseSucceedsForTest();
		loginIntoPayment();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thank_you_for_purchase), ShadowToast.getTextOfLatestToast());
		assertNotEquals("", RemoteAccessManager.getInstance().getExpirationDate());
		assertTrue("the server recorded no purchase", paidOnServer());
	}

	/**
	 * Starts the app, opens the login screen as the cloud icon does and logs in with the unpaid
	 * account; LoginTask then opens the payment screen, which runs until it has left again.
	 */
	private static void loginIntoPayment() {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		Activity systems = AppHost.current();
		// Opens the login screen from the systems screen that the start left current.
		systems.startActivity(new Intent(systems, GuiRemoteAccessLogin.class));
		AppHost.settle();
		((EditText) AppHost.current().findViewById(R.id.remote_access_username_box)).setText(LOGIN);
		((EditText) AppHost.current().findViewById(R.id.remote_access_password_box)).setText(PASSWORD);
		AppHost.tap(R.id.remote_access_login_button);
		// Ends only once the spinner has been shown and dismissed and the payment screen has gone.
		// Before the payment screen opens there is no spinner, so the wait cannot end too early.
		// It gives up after 30 s.
		AppHost.waitFor(() -> paymentSpinner() != null && !paymentSpinner().isShowing() && !(AppHost.current() instanceof GuiRemoteAccessPayment), 30000);

		// The wait's result is not checked, so these asserts tell a timeout from a finished
		// payment.
		assertTrue("the payment screen never opened", paymentSpinner() != null);
		assertFalse(AppHost.current() instanceof GuiRemoteAccessPayment);
	}

	/**
	 * @return the payment screen's "Completing purchase" spinner, once the screen has shown it
	 */
	private static Dialog paymentSpinner() {
		String title = RuntimeEnvironment.getApplication().getString(R.string.completing_purchase);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into "null", which never matches the spinner's
			// title.
			if (title.contentEquals(String.valueOf(Shadows.shadowOf(d).getTitle()))) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Asks the stand-in service itself, with a login of its own, whether the account holds paid
	 * remote access.
	 */
	private boolean paidOnServer() throws Exception {
		// This is a connection of the test's own, apart from the app's session, so the answer
		// comes from the server's state alone.
		HttpURLConnection c = (HttpURLConnection) new URL(mService.getServiceUrl() + "?method=LoginNew").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<LoginRequest><Username>" + LOGIN + "</Username><Password>" + PASSWORD + "</Password></LoginRequest>").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// A reply holding "ReadWrite" counts as paid remote access.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ReadWrite");
		}
	}
}
