// Stand-in for the robotmedia billing library's activity base: billing is supported, nothing is owned, purchases never complete (unpaid).
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingActivity extends Activity {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public abstract byte[] getObfuscationSalt();

	public abstract String getPublicKey();

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	/**
	 * The billing check answers after onCreate, on the main looper: billing supported,
	 * subscriptions not.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					onBillingChecked(true);
					onSubscriptionChecked(false);
				}
			}
		});
	}

	/**
	 * The store answers later that billing is unavailable; the item is never purchased.
	 */
	public void requestPurchase(final String itemId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		});
	}

	/**
	 * Nothing was bought, so no transaction is restored and no state changes.
	 */
	public void restoreTransactions() {
	}
}
