// Stand-in for the Google Play billing inventory: the SKUs owned and the store details of SKUs.
package com.android.purchase.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

	private final Set<String> ownedSkus = new HashSet<String>();

	void addPurchase(String sku) {
		ownedSkus.add(sku);
	}

	public boolean hasPurchase(String sku) {
		return ownedSkus.contains(sku);
	}

	/**
	 * The stand-in store lists no details (no price) for any SKU.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
