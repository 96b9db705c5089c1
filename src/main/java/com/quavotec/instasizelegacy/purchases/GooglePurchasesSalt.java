/*
 * Supplies the billing base with a license key string and one ad-free SKU, used for both purchase
 * and restore.
 */
package com.quavotec.instasizelegacy.purchases;

import com.taltaria.GooglePurchases;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchasesSalt extends GooglePurchases
{

	public GooglePurchasesSalt()
	{
		super();
	}

	private static final String ADFREE_SKU = "com.munkeeapps.salt.adfree";

	private final String GOOGLE_AD_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

	@Override
	public String getGoogleLicenseKey()
	{
		return GOOGLE_AD_KEY;
	}

	@Override
	public String getPurchaseSku()
	{
		return ADFREE_SKU;
	}

	@Override
	public List<String> getRestoreSkuList()
	{
		// A new list is built on every call, so changes a caller makes to it never reach later
		// calls.
		ArrayList<String> restoreList = new ArrayList<String>();
		restoreList.add(ADFREE_SKU);
		return restoreList;
	}
}
