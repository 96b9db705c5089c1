// Stand-in for the Google Play billing inventory: the SKUs owned and the store details of SKUs.
package com.android.purchase.util;

public class Inventory {

	/**
	 * The stand-in store owns nothing.
	 */
	public boolean hasPurchase(String sku) {
		return false;
	}

	/**
	 * The stand-in store lists no details (no price) for any SKU.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
