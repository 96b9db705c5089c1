// Stand-in for the Google Play in-app billing helper: setup succeeds, nothing is owned, every purchase fails (unpaid).
package com.android.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLog;
	private String debugTag = "IabHelper";
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting setup");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * The inventory owns nothing and lists no details.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		logDebug("Querying inventory");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	/**
	 * The library helper starts Google Play's purchase screen here. This stub starts nothing and
	 * always answers BILLING_UNAVAILABLE.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase of " + sku);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Unable to buy item"), null);
			}
		});
	}

	/**
	 * No purchase flow ever starts an activity here, so no result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The library helper returns true for the request code of a flow it started. This stub
		// always returns false.
		return false;
	}

	public void flagEndAsync() {
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK:
				return "OK";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
				return "Billing unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
				return "Item not owned";
			case IABHELPER_USER_CANCELLED:
				return "User cancelled";
			default:
				return "Response code " + code;
		}
	}

	/**
	 * Answers arrive later on the main looper, like the store's; none after dispose.
	 */
	private void post(final Runnable answer) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The library helper throws IllegalStateException when used after dispose. This
				// stub silently drops the answer instead.
				if (!disposed) {
					answer.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}
}
