/*
 * Implements BasePurchase on top of IabHelper, with subclasses supplying the license key, the SKU
 * to buy and the SKUs that count as an earlier purchase. setup creates the helper and starts its
 * asynchronous setup; on success it sets setupIsComplete and queries inventory for the restore
 * list. The inventory listener stores the price of usedSKU and reports Duplicate when a restore
 * SKU is already owned. purchase launches the purchase flow only after setup has completed, and
 * the flow's outcome arrives in mPurchaseListener. clean disposes the helper, after which purchase
 * reports ProcessError.
 */
package com.taltaria;

import android.app.Activity;

import com.android.purchase.util.IabHelper;
import com.android.purchase.util.IabResult;
import com.android.purchase.util.Inventory;
import com.android.purchase.util.Purchase;
import com.nordefen.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**   GooglePurchases - Api to work with Purchasing inside application on GooglePlatform. */
public abstract class GooglePurchases extends BasePurchase {

    /**
     * Set only by a successful setup callback and never reset by clean; purchase also checks
     * mHelper, which covers the cleaned case.
     */
    private boolean setupIsComplete = false;
    private IabHelper mHelper;

    final IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished
                (IabResult result, Inventory inventory) {

            // mHelper is null here when clean ran before the query finished. The checks go in
            // order: missing helper, then missing listener, then the query result.
            if (mHelper == null) {
                purchaseStatus = PurchaseStatus.InitiationError;
                listener.onPurchaseComplete(purchaseStatus, false);
                Logger.e(new Exception("GooglePurchases InitiationError mHelper is null"));
            } else if (listener == null) {
                purchaseStatus = PurchaseStatus.InitiationError;
                Logger.e(new Exception("GooglePurchases InitiationError listener is null"));
            } else if (!result.isFailure()) {

                // The price is stored only when both the SKU details and their price exist.
                if (inventory.getSkuDetails(usedSKU) != null && inventory.getSkuDetails(usedSKU).getPrice() != null)
                    setPriceTag(inventory.getSkuDetails(usedSKU).getPrice());

                // The first owned SKU stops the loop with Duplicate. Example: with list [a, b] and
                // only b owned, a is logged as not duplicate and b is reported. If none is owned,
                // purchaseStatus is left as it was and the listener is not called.
                for (String sku : getRestoreSkuList()){
                    if (inventory.hasPurchase(sku)) {
                        purchaseStatus = PurchaseStatus.Duplicate;
                        listener.onPurchaseComplete(purchaseStatus, false);
                        Logger.i("GooglePurchases Dulplicate SKU: " + sku);
                        return;
                    } else {
                        Logger.i("GooglePurchases Not Dulplicate SKU: " + sku);
                    }
                }
            } else {
                purchaseStatus = PurchaseStatus.InitiationError;
                listener.onPurchaseComplete(purchaseStatus, false);
                Logger.e(new Exception("Google Ads mGotInventoryListener error " + result.getMessage()));
            }
        }
    };


    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, final Purchase info) {

            // Only a user cancel turns the toast off.
            boolean showToast = true;

            // A Duplicate found by the inventory check is kept whatever the flow returned, and it
            // is reported with a toast.
            if (purchaseStatus == PurchaseStatus.Duplicate) {
                Logger.i("GooglePurchases Duplicate");
            } else if (result != null && result.getResponse() == -1005) {
                // -1005: purchase flow cancelled by the user
                purchaseStatus = PurchaseStatus.Cancel;
                showToast = false;
                Logger.i("GooglePurchases Cancelled by user");
            } else if (result != null && !result.isFailure()) {
                purchaseStatus = PurchaseStatus.Success;
                Logger.i("GooglePurchases Purchase Success");
            } else {
                purchaseStatus = PurchaseStatus.ProcessError;
                Logger.e(new Exception("GooglePurchases ProcessError: " + (result != null ? result.getMessage() : null)));
            }

            listener.onPurchaseComplete(purchaseStatus, showToast);
        }
    };



    @Override
    public void setup(Activity mActivity) {

        usedSKU = getPurchaseSku();
        Logger.i("GooglePurchases sku used: " + usedSKU);
        mHelper = new IabHelper(mActivity.getApplicationContext(), getGoogleLicenseKey());
        mHelper.enableDebugLogging(false, "TAG");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // When no listener is set as setup finishes, the whole result is ignored:
                // setupIsComplete stays false and every purchase reports ProcessError.
                if (listener != null){
                    if (!result.isSuccess()) {
                        purchaseStatus = PurchaseStatus.InitiationError;
                        listener.onPurchaseComplete(purchaseStatus, false);
                        Logger.e(new Exception("GooglePurchases setup is not success: " + result));
                    } else if (mHelper == null) {
                        purchaseStatus = PurchaseStatus.InitiationError;
                        listener.onPurchaseComplete(purchaseStatus, false);
                        Logger.e(new Exception("GooglePurchases setup mHelper is null: " + result));
                    } else {
                        setupIsComplete = true;
                        Logger.i("GooglePurchases setup is success");
                        // true asks for SKU details as well as purchases, which the price lookup
                        // in mGotInventoryListener relies on.
                        mHelper.queryInventoryAsync(true, getRestoreSkuList(), mGotInventoryListener);
                    }
                }
            }
        });
    }

    public abstract String getGoogleLicenseKey();

    public abstract String getPurchaseSku();

    public abstract List<String> getRestoreSkuList();

    public String getUsedSKU() {
        return usedSKU;
    }

    /**
     * setup assigns usedSKU again, so a value set before setup is replaced.
     */
    public void setUsedSKU(String usedSKU) {
        this.usedSKU = usedSKU;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    @Override
    public void clean() {
        try {
            // If dispose throws, the exception is logged and mHelper is not set to null.
            if (mHelper != null) mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void purchase(Activity mActivity) {

        boolean showToast = false;

        if (mHelper != null && setupIsComplete) {
            purchaseStatus = PurchaseStatus.PurchaseStart;
            // Clears the helper's async-in-progress flag so the launch is not refused while an
            // earlier operation, such as the inventory query, is still marked as running.
            mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(mActivity, usedSKU, 15619,
                    mPurchaseListener, "");
        } else {
            showToast = true;
            purchaseStatus = PurchaseStatus.ProcessError;
            Logger.e(new Exception("GooglePurchases ProcessError"));
        }

        // Called in both branches. After a launch the listener first gets PurchaseStart without a
        // toast, then gets a second call from mPurchaseListener when the flow ends.
        listener.onPurchaseComplete(purchaseStatus, showToast);
    }


    private void consumePurchase() {
        JSONObject formerPurchaseItem = new JSONObject();
        try {
            formerPurchaseItem.put("packageName", "com.quavotec.instasize");
            formerPurchaseItem.put("orderId", "transactionId.android.test.purchased");
            formerPurchaseItem.put("productId", "android.test.purchased");
            formerPurchaseItem.put("developerPayload", "");
            formerPurchaseItem.put("purchaseTime", "");
            formerPurchaseItem.put("purchaseState", "");
            formerPurchaseItem.put("purchaseToken", "inapp:com.quavotec.instasize:android.test.purchased");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Purchase formerPurchase = new Purchase("inapp", formerPurchaseItem.toString(), "");
            mHelper.consumeAsync(formerPurchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Logger.i("GooglePurchases onConsumeFinished: " + result.getMessage());
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
}
