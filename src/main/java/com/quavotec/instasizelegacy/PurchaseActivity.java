/*
 * Lets the user buy or restore the full-version item through the billing helper base class. The
 * purchase and restore buttons call into the helper. A restore also runs by itself once billing is
 * reported as supported. When the item is reported as purchased, the "full" flag is written to the
 * "version" preferences and MainActivity.FULL_VERSION is set; AdActivity.isFullVersion reads that
 * flag to hide ads.
 */
package com.quavotec.instasizelegacy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quavotec.instasizelegacy.activity.MainActivity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

public class PurchaseActivity extends AbstractBillingActivity {
	
	private ImageButton cancelButton, purchaseButton, restoreButton;
	
	/**
	 * The product ID sent with a purchase request and matched in onPurchaseStateChanged.
	 */
	private static final String FULL_STRING = "com.munkeeapps.instasize.fullversion";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		cancelButton = (ImageButton) findViewById(R.id.purchaseCancelButton);
		purchaseButton = (ImageButton) findViewById(R.id.purchasePurchaseButton);
		restoreButton = (ImageButton) findViewById(R.id.purchaseRestoreButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPurchase(FULL_STRING);
			}
		});
		
		restoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restoreTransactions();
			}
		});
	}

	@Override
	public byte[] getObfuscationSalt() {
		
		return null;
	}

	@Override
	public String getPublicKey() {
		
		return "YOUR_BILLING_PUBLIC_KEY";
	}

	@Override
	public void onBillingChecked(boolean supported) {
		if (supported) {
			// Restoring on every supported check reports earlier purchases back through
			// onPurchaseStateChanged without the user pressing restore.
			restoreTransactions();
		}
	}

	@Override
	public void onSubscriptionChecked(boolean supported) {
		
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		// Only the PURCHASED state for this item changes anything. Other states leave the flag as
		// it is, so it is never cleared here.
		if (state == Transaction.PurchaseState.PURCHASED) {
			if (itemId.equals(FULL_STRING)) {
				// update the full version status
				SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("full", true);
				// commit writes synchronously, so the flag is stored before the static field is
				// set.
				edit.commit();
				MainActivity.FULL_VERSION = true;
			}
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
		
	}
}
