// Stand-in for the Google Play billing store details of one SKU.
package com.android.purchase.util;

public class SkuDetails {

	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
