// Stand-in for the Google Play billing purchase record, read from the store's JSON.
package com.android.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String itemType;
	private final String sku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + sku;
	}
}
