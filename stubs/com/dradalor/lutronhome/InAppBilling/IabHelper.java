/*
 * Plain billing stand-in. The app-store billing service (and its service interface) is not available here,
 * so this helper does not talk to any store: setup succeeds, the inventory holds no purchase, and every
 * purchase flow answers unpaid (a failed result, no Purchase). Only a test's own call to
 * setNextPurchaseSucceedsForTest() makes the next purchase flow succeed, once. Listeners are called
 * directly on the calling thread.
 */
package com.dradalor.lutronhome.InAppBilling;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Billing helper: sets up billing, queries the owned items, runs purchase flows and consumes purchases.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";

	/** Response code of a successful operation. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/** Response code when no billing service can take the payment. */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** Set only by {@link #setNextPurchaseSucceedsForTest()}; taken by the next purchase flow. */
	private static final AtomicBoolean sNextPurchaseSucceeds = new AtomicBoolean(false);

	private final Context mContext;

	/**
	 * Listener for the end of {@link IabHelper#startSetup}.
	 */
	public interface OnIabSetupFinishedListener
	{
		/**
		 * @param result the setup's result
		 */
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * Listener for the end of {@link IabHelper#queryInventoryAsync}.
	 */
	public interface QueryInventoryFinishedListener
	{
		/**
		 * @param result the query's result
		 * @param inventory the items the user owns
		 */
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Listener for the end of {@link IabHelper#launchPurchaseFlow}.
	 */
	public interface OnIabPurchaseFinishedListener
	{
		/**
		 * @param result the purchase's result
		 * @param purchase the purchase, or null if it failed
		 */
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Listener for the end of {@link IabHelper#consumeAsync}.
	 */
	public interface OnConsumeFinishedListener
	{
		/**
		 * @param purchase the consumed purchase
		 * @param result the consumption's result
		 */
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Creates the helper. The stand-in verifies no signatures, so the public key is not used.
	 *
	 * @param ctx a context; its application context is kept
	 * @param base64PublicKey the app's licence key
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
	}

	/**
	 * For tests only: makes the next purchase flow (and only that one) succeed, with a Purchase of the SKU
	 * it was asked for. Nothing in the app calls it.
	 */
	public static void setNextPurchaseSucceedsForTest()
	{
		sNextPurchaseSucceeds.set(true);
	}

	/**
	 * Sets up billing; it always succeeds.
	 *
	 * @param listener called with a successful result
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		Log.d(TAG, result.getMessage());
		// The listener runs at once on the calling thread here, unlike the real helper, which
		// binds to the billing service and reports once connected.
		listener.onIabSetupFinished(result);
	}

	/**
	 * Queries the items the user owns; the inventory holds no purchase of any SKU.
	 *
	 * @param listener called with a successful result and the empty inventory
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful: no purchases.");
		Log.d(TAG, result.getMessage());
		// The inventory here is always empty and is answered on this thread, unlike the real
		// helper, which queries the store on a background thread.
		listener.onQueryInventoryFinished(result, new Inventory());
	}

	/**
	 * Runs a purchase flow. It answers unpaid (a failed result and no Purchase) unless a test called
	 * {@link #setNextPurchaseSucceedsForTest()} since the last flow; then it succeeds with a Purchase of
	 * the SKU, an empty developer payload and a new order id.
	 *
	 * @param act the activity buying
	 * @param sku the item to buy
	 * @param requestCode the request code the activity result would carry
	 * @param listener called with the purchase's result
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		// getAndSet clears the flag as it reads it, so one test call lets exactly one flow
		// succeed. The real helper would open the store's purchase screen and finish in
		// handleActivityResult.
		if (sNextPurchaseSucceeds.getAndSet(false))
		{
			Purchase purchase = new Purchase("STANDIN." + UUID.randomUUID(), mContext.getPackageName(), sku, "");
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase of " + sku + " successful, order " + purchase.getOrderId() + ".");
			Log.d(TAG, result.getMessage());
			listener.onIabPurchaseFinished(result, purchase);
		}
		else
		{
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service is available: " + sku + " was not paid.");
			Log.d(TAG, result.getMessage());
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * The stand-in never starts the store's purchase screen, so no activity result is its own.
	 *
	 * @param requestCode the activity result's request code
	 * @param resultCode the activity result's result code
	 * @param data the activity result's data
	 * @return always false: the caller handles the result itself
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * Consumes a purchase, so that the item can be bought again; it always succeeds.
	 *
	 * @param purchase the purchase to consume
	 * @param listener called with the purchase and a successful result
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku() + ", order " + purchase.getOrderId() + ".");
		Log.d(TAG, result.getMessage());
		listener.onConsumeFinished(purchase, result);
	}

	/**
	 * Releases the helper. The stand-in holds no service connection, so this only logs; calling it
	 * more than once is safe.
	 */
	public void dispose()
	{
		Log.d(TAG, "Disposed.");
	}
}
