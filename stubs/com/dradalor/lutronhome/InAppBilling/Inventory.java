/*
 * Part of the plain billing stand-in (see IabHelper): the app-store billing service is not available here,
 * so there is no store to own anything in and the inventory is always empty.
 */
package com.dradalor.lutronhome.InAppBilling;

/**
 * The items the user owns, as found by {@link IabHelper#queryInventoryAsync}.
 */
public class Inventory
{
	/**
	 * Returns the purchase of an item. The stand-in's inventory holds no purchase of any SKU.
	 *
	 * @param sku the item's SKU
	 * @return always null
	 */
	public Purchase getPurchase(String sku)
	{
		// Always null here, unlike the real Inventory, which returns the owned purchase for that
		// SKU.
		return null;
	}
}
