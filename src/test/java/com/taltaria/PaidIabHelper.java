/*
 * Replaces the private mHelper of a GooglePurchases with a subclass that answers inventory queries
 * with an inventory owning any SKU, and purchases with an OK result. Both answers are posted to
 * the main looper. They reach the listener only after the call returns and the looper runs, as the
 * unpaid helper's answers do.
 */
package com.taltaria;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.purchase.util.IabHelper;
import com.android.purchase.util.IabResult;
import com.android.purchase.util.Inventory;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Test code only: a store that owns every queried item and lets every purchase succeed, put in
 * place of the unpaid helper that GooglePurchases created.
 */
public class PaidIabHelper extends IabHelper {

    /**
     * This handler is needed because the parent's post is private. These answers therefore skip
     * the parent's check for dispose.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PaidIabHelper(Context context) {
        // The stub's constructor ignores both arguments, so an empty key is enough.
        super(context, "");
    }

    public static void payFor(GooglePurchases purchases, Context context) {
        // The field name must match GooglePurchases' field exactly, since it is set by reflection.
        ReflectionHelpers.setField(purchases, "mHelper", new PaidIabHelper(context));
    }

    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        mainHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned"),
                new Inventory() {
                    @Override
                    public boolean hasPurchase(String sku) {
                        return true;
                    }
                }));
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        // The listener gets an OK result with no Purchase record.
        mainHandler.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), null));
    }
}
