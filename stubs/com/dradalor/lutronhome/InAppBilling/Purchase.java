/*
 * Part of the plain billing stand-in (see IabHelper): the app-store billing service is not available here,
 * so a purchase only exists when a test has let the next purchase flow succeed, and IabHelper builds it.
 */
package com.dradalor.lutronhome.InAppBilling;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A paid item: its order id, SKU and the purchase data as JSON (what the server is sent to validate).
 */
public class Purchase
{
	private final String mOrderId;
	private final String mSku;
	private final String mOriginalJson;

	/**
	 * Builds a purchase made now, in the purchased state.
	 */
	Purchase(String orderId, String packageName, String sku, String developerPayload)
	{
		mOrderId = orderId;
		mSku = sku;

		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("orderId", orderId);
		json.put("packageName", packageName);
		json.put("productId", sku);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("purchaseState", 0);
		json.put("developerPayload", developerPayload);
		// The JSON is built here, whereas the real Purchase parses the store's data and also keeps
		// its signature.
		mOriginalJson = new JSONObject(json).toString();
	}

	/**
	 * @return the order id
	 */
	public String getOrderId()
	{
		return mOrderId;
	}

	/**
	 * @return the purchased item's SKU
	 */
	public String getSku()
	{
		return mSku;
	}

	/**
	 * @return the purchase data as JSON: orderId, packageName, productId, purchaseTime, purchaseState and
	 *         developerPayload
	 */
	public String getOriginalJson()
	{
		return mOriginalJson;
	}
}
