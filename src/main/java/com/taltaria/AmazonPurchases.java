/*
 * Connects the Amazon in-app purchasing SDK to the BasePurchase contract. setup registers an
 * AppPurchasingObserver that shares a PurchaseDataStorage with this object and sends SDK callbacks
 * back here. onResume asks for the user id and for item data on every SKUList entry, and purchase
 * starts a request for usedSKU and records it in storage. Outcomes reach the app through
 * listener.onPurchaseComplete, mostly only when they concern usedSKU. setup must run first, since
 * it sets usedSKU and the storage that purchase and the user-id callback read.
 */
package com.taltaria;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.purchase.AppPurchasingObserver;
import com.amazon.purchase.AppPurchasingObserver.PurchaseData;
import com.amazon.purchase.AppPurchasingObserver.PurchaseDataStorage;
import com.amazon.purchase.AppPurchasingObserverListener;
import com.nordefen.util.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**   AmazonPurchases - Api to work with Purchasing inside application on AmazonPlatform. */
public class AmazonPurchases extends BasePurchase implements AppPurchasingObserverListener {

    /** Log tag. */
    private final static String TAG = "Amazon Ads";

    /**
     * Created in setup and given to the observer too, so records written here (purchase) and read
     * here (user-id replay) are the same ones the observer updates; null before setup.
     */
    private PurchaseDataStorage purchaseDataStorage;


    /**
     * Every constant is sent with item-data requests, but only the one in usedSKU (ADFREE after
     * setup) produces listener calls.
     */
    public enum SKUList {

        ADFREE("com.munkee.instasize.adfree"),
        OVERLAYS("com.munkee.instasize.overlaybundle"),
        BORDERS("com.munkee.instasize.borderbundle");

        /**
         * Filled once by the static block after the constants exist. getAll hands out this same
         * mutable set, so a caller that changes it changes what later onResume calls request.
         */
        private static Set<String> SKUS = new HashSet<String>();

        static {
            SKUS.add(ADFREE.getSku());
            SKUS.add(OVERLAYS.getSku());
            SKUS.add(BORDERS.getSku());
        }

        private String sku;

        SKUList(String _sku){
            sku = _sku;
        }

        /**
         * Compares s with ADFREE, OVERLAYS, then BORDERS and returns the first match; an unknown
         * or null s gives null, because equals is called on the constant's non-null sku.
         */
        public static SKUList valueForSKU(String s){
            return ADFREE.getSku().equals(s) ? ADFREE : OVERLAYS.getSku().equals(s)
                    ? OVERLAYS : BORDERS.getSku().equals(s) ? BORDERS : null;
        }

        public String getSku(){
            return sku;
        }

        public static Set<String> getAll(){
            return SKUS;
        }
    }

    @Override
    public void setup(Activity mActivity) {
        // Always buys ADFREE on this platform. The observer must be registered with
        // PurchasingManager before any request, or its callbacks never reach this object.
        usedSKU = SKUList.ADFREE.getSku();
        purchaseDataStorage = new PurchaseDataStorage(mActivity);
        final AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(mActivity,
                purchaseDataStorage);
        purchasingObserver.setListener(this);
        Logger.i( "onCreate: registering AppPurchasingObserver");
        PurchasingManager.registerObserver(purchasingObserver);
    }

    @Override
    public void clean() {
    }

    @Override
    public void onResume() {
        // Both requests are asynchronous; their results come back through the onGetUserIdResponse
        // and onItemDataResponse callbacks below.
        PurchasingManager.initiateGetUserIdRequest();
        PurchasingManager.initiateItemDataRequest(SKUList.getAll());

    }

    @Override
    public void purchase(Activity mActivity) {

        // The returned request id becomes the storage key, so the record made next can later be
        // found by getAllRequestIds and getPurchaseData during a user change.
        final String requestId = PurchasingManager.initiatePurchaseRequest(usedSKU);
        final PurchaseData purchaseData = purchaseDataStorage.newPurchaseData(requestId);
        Logger.i("onBuyAddFreeVersion: requestId (" + requestId + ") requestState (" + purchaseData.getRequestState() + ")");

    }

    @Override
    public void onGetUserIdResponseSuccessful(String userId, boolean userChanged) {
        Logger.i("onGetUserIdResponseSuccessful: update display if userId (" + userId
                + ") user changed from previous stored user (" + userChanged + ")");
        // Stored purchases are replayed only when the SDK reports a different user than the one
        // stored; for an unchanged user nothing happens.
        if (userChanged) {
            final Set<String> requestIds = purchaseDataStorage.getAllRequestIds();
            Logger.i("onGetUserIdResponseSuccessful: (" + requestIds.size() + ") saved requestIds");
            for (String requestId : requestIds) {
                final PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
                if (purchaseData == null) {
                    Log.i(TAG, "onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId (" + requestId + "), skipping");
                    continue;
                }
                // A request still in SENT state has had no purchase response yet, so there is
                // nothing to deliver for it.
                if (purchaseDataStorage.isRequestStateSent(requestId)) {
                    Log.i(TAG, "onGetUserIdResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId (" + requestId + "), skipping");
                    continue;
                }
                Log.d(TAG, "onGetUserIdResponseSuccessful: requestId (" + requestId + ") " + purchaseData);
                final String purchaseToken = purchaseData.getPurchaseToken();
                final String sku = purchaseData.getSKU();
                // The purchase is delivered before the token and request are marked fulfilled, so
                // a later user change does not deliver the same token twice.
                if (!purchaseData.isPurchaseTokenFulfilled()) {
                    Logger.i("onGetUserIdResponseSuccess: requestId (" + requestId + ") userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ") was NOT fulfilled, fulfilling purchase now");
                    onPurchaseResponseSuccess(userId, sku, purchaseToken);
                    purchaseDataStorage.setPurchaseTokenFulfilled(purchaseToken);
                    purchaseDataStorage.setRequestStateFulfilled(requestId);
                } else {
                    // just in case a previous purchaseUpdate response did
                    // not fulfill the entitlement, check the shouldFulfillSKU field
                    final boolean shouldFulfillSKU = purchaseDataStorage.shouldFulfillSKU(sku);
                    // Goes through the updates handler instead, but both handlers end in
                    // enableEntitlementForSKU, so the effect is the same: Success is reported only
                    // when sku equals usedSKU.
                    if (shouldFulfillSKU) {
                        Log.i(TAG, "onGetUserIdResponseSuccess: should fulfill sku (" + sku + ") is true, so fulfilling purchasing now");
                        onPurchaseUpdatesResponseSuccess(userId, sku, purchaseToken);
                    }
                }
            }

        }
    }

    @Override
    public void onItemDataResponseFailed(String requestId) {
        Logger.i("onItemDataResponseFailed: for requestId (" + requestId + ")");
        // Reported for any failed item-data request, whichever SKUs it covered.
        listener.onPurchaseComplete(PurchaseStatus.ProcessError, true);
    }

    @Override
    public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
        Logger.i("onPurchaseResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");
        enableEntitlementForSKU(sku);
    }

    @Override
    public void onPurchaseResponseAlreadyEntitled(String userId, String sku) {
        Logger.i("onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");
        enableEntitlementForSKU(sku);
    }

    @Override
    public void onPurchaseResponseInvalidSKU(String userId, String sku) {
        // Invalid-SKU responses, like failed purchase, update and user-id responses below, are
        // only logged; the listener receives no call.
        Logger.i("onPurchaseResponseInvalidSKU: for userId (" + userId + ") sku (" + sku + ")");
    }

    @Override
    public void onPurchaseResponseFailed(String requestId, String sku) {
        Logger.i("onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");
    }

    @Override
    public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken) {
        Logger.i("onPurchaseUpdatesResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");
        enableEntitlementForSKU(sku);
    }

    @Override
    public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku) {
        Logger.i("onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId + ") revokedSku (" + revokedSku + ")");
        // Entitlement was revoked - take away the entitled feature
        if (usedSKU.equals(revokedSku)) {
            // Only a revoked usedSKU is reported, as ProcessError; revocation of OVERLAYS or
            // BORDERS is just logged.
            listener.onPurchaseComplete(PurchaseStatus.ProcessError, true);
        }

        Log.i(TAG, "onPurchaseUpdatesResponseSuccessRevokedSku: disabling play level 2 button");
        Log.i(TAG, "onPurchaseUpdatesResponseSuccessRevokedSku: fulfilledCountDown for revokedSKU ("
                + revokedSku + ")");
    }

    @Override
    public void onPurchaseUpdatesResponseFailed(String requestId) {
        Logger.i("onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");
    }

    /**
     * Shared by new purchases, already-entitled responses and purchase updates, so an already
     * owned item is reported as Success here. Example: sku OVERLAYS does not equal usedSKU
     * (ADFREE), so nothing is reported.
     */
    private void enableEntitlementForSKU(String sku) {
        if (usedSKU.equals(sku)) {
            listener.onPurchaseComplete(PurchaseStatus.Success, true);
        }
    }

    @Override
    public void onGetUserIdResponseFailed(String requestId) {
        Logger.i("onGetUserIdResponseFailed for requestId (" + requestId + ")");
    }

    @Override
    public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus) {
        Logger.i("onItemDataResponseSuccessfulWithUnavailableSkus: for (" + unavailableSkus.size() + ") unavailableSkus");
        // If usedSKU is in the unavailable set it cannot be bought, so the listener gets
        // ProcessError.
        if (unavailableSkus.contains(usedSKU)) {
            listener.onPurchaseComplete(PurchaseStatus.ProcessError, true);
        }
    }

    @Override
    public void onItemDataResponseSuccessful(Map<String, Item> itemData) {
        // Item details are only logged; nothing here calls setPriceTag.
        for (Map.Entry<String, Item> e : itemData.entrySet()) {
            final String sku = e.getKey();
            final Item item = e.getValue();
            Logger.i("onItemDataResponseSuccessful: sku (" + sku + ") item (" + item + ")");
        }
    }
}
