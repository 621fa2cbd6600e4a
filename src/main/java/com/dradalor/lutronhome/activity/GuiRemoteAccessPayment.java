/*
 * Buys a remote access credit through in-app billing, behind a progress dialog the user cannot
 * cancel. Setup of the billing helper leads to an inventory query. From there the code either
 * launches the purchase flow or reuses a purchase the user already owns. The purchase is sent to
 * the remote access server on a background task. Once the server accepts it, the purchase is
 * consumed, and the finishing paths dismiss the dialog and return to the splash screen. The helper
 * field is shared by all listeners and is nulled on destroy, and the post-execute step checks for
 * that.
 */
package com.dradalor.lutronhome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.InAppBilling.IabHelper;
import com.dradalor.lutronhome.InAppBilling.IabResult;
import com.dradalor.lutronhome.InAppBilling.Inventory;
import com.dradalor.lutronhome.InAppBilling.Purchase;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhomeplus.R;

public class GuiRemoteAccessPayment extends AbstractBaseActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Chosen by getInappItemId when dev mode or the demo flag is on.
	 */
	private static final String SKU_TEST_PURCHASE_ITEM = "android.test.purchased";

	private static final String SKU_ONE_YEAR_REMOTE_ACCESS = "remote_access_one_year";

	/**
	 * Given to launchPurchaseFlow; the helper matches the result by it when onActivityResult
	 * forwards the result.
	 */
	private static final int REQUEST_CODE = 10101;
	private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private IabHelper mHelper;
	private ProgressDialog mSpinner;

	@Override
	protected boolean isProjectLoadedSanityRequired()
	{
		return false;
	}

	@Override
	public void onCreateOverridden(Bundle savedInstanceState)
	{
		super.onCreateOverridden(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// True locks the screen to portrait; onSharedPreferenceChanged watches the same key for
		// later changes.
		boolean lockInPortrait = prefs.getBoolean("com.dradalor.lutronhome.auto_rotate_choice", false);
		if (lockInPortrait)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Not cancelable by touch or back, so it stays up until a finishing path dismisses it.
		mSpinner = new ProgressDialog(this);
		mSpinner.setCancelable(false);
		mSpinner.setCanceledOnTouchOutside(false);
		mSpinner.setTitle(R.string.completing_purchase);
		mSpinner.show();

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup is asynchronous, and the inventory query is only started after it succeeds; a
		// failed setup goes no further here.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * The purchase flow reports back through this callback, and mPurchaseFinishedListener is only
	 * reached once the helper has handled the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Nulling the helper after disposal lets SendPaymentInfoTask see that the activity is gone
		// and skip consumption.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}

	/**
	 * Accepts every purchase; the developer payload is not checked.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

	/**
	 * Looks up an owned purchase for the current SKU. With none, it starts the purchase flow; with
	 * one, it sends that purchase to the server instead of buying again. A failed query does
	 * nothing further.
	 */
	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (!result.isFailure())
			{
				Purchase oneYearAccessCredit = inventory.getPurchase(getInappItemId());
				if (oneYearAccessCredit == null || !verifyDeveloperPayload(oneYearAccessCredit))
				{
					mHelper.launchPurchaseFlow(GuiRemoteAccessPayment.this, getInappItemId(), REQUEST_CODE, mPurchaseFinishedListener);
				}
				else
				{
					// purchase already exists. just check to see if it exists on our server and then consume it
					new SendPaymentInfoTask().execute(oneYearAccessCredit);
				}
			}
		}
	};

	/**
	 * A failed purchase leaves at once for the splash screen. A successful one is sent to the
	 * server only if its SKU matches getInappItemId.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure())
			{
				GUIHelper.safelyDismissDialog(mSpinner);
				finishAndGoToSplash();
			}
			else if (verifyDeveloperPayload(purchase) && purchase.getSku().equals(getInappItemId()))
			{
				new SendPaymentInfoTask().execute(purchase);
			}
		}
	};

	// Called when consumption is complete
	private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Whatever the result, the dialog is dismissed and the activity finishes. A failed consume
		// also queues another consumeAsync with this same listener.
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (result.isSuccess())
			{
				Toast.makeText(GuiRemoteAccessPayment.this, getString(R.string.thank_you_for_purchase), Toast.LENGTH_LONG).show();
			}
			else
			{
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			GUIHelper.safelyDismissDialog(mSpinner);
			finishAndGoToSplash();
		}
	};

	/**
	 * Sends the order id and raw purchase JSON to the server off the UI thread, then decides on
	 * the UI thread whether to consume the purchase.
	 */
	private class SendPaymentInfoTask extends AsyncTask<Purchase, Void, Void>
	{
		Purchase purchase;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order.
		 */
		boolean success = false;

		@Override
		protected Void doInBackground(Purchase... params)
		{
			purchase = params[0];
			success = RemoteAccessManager.getInstance(GuiRemoteAccessPayment.this).sendPaymentInfo(purchase.getOrderId(), purchase.getOriginalJson());
			// Login is forced whether or not the send succeeded.
			RemoteAccessManager.getInstance().forceLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (success)
			{
				// A null helper means onDestroy already ran, so the activity only leaves without
				// consuming.
				if (mHelper != null)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				else
				{
					GUIHelper.safelyDismissDialog(mSpinner);
					finishAndGoToSplash();
				}
			}
			else
			{
				Toast.makeText(GuiRemoteAccessPayment.this, getString(R.string.send_paymentinfo_failed), Toast.LENGTH_LONG).show();
				GUIHelper.safelyDismissDialog(mSpinner);
				finishAndGoToSplash();
			}
		}
	}

	private void finishAndGoToSplash()
	{
		Intent i = new Intent(this, GUISplashScreen.class);
		startActivity(i);
		finish();
	}

	private String getInappItemId()
	{
		// Dev mode or a demo account gets the test SKU; any other case gets the one-year remote
		// access SKU.
		if (GUIGlobalSettings.isDevMode() || RemoteAccessManager.getInstance().isDemo())
		{
			return SKU_TEST_PURCHASE_ITEM;
		}
		else
		{
			return SKU_ONE_YEAR_REMOTE_ACCESS;
		}
	}

	// intercepting orientation change requests
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Only the auto-rotate key matters here. False returns orientation to unspecified, so the
		// system chooses again.
		if (key.equals("com.dradalor.lutronhome.auto_rotate_choice"))
		{
			boolean lockInPortrait = prefs.getBoolean("com.dradalor.lutronhome.auto_rotate_choice", false);
			if (lockInPortrait)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
}
