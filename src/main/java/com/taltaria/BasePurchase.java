/*
 * Defines the shared state and contract of the platform purchase back ends. Subclasses implement
 * setup, clean, onResume and purchase, fill usedSKU and purchaseStatus, and report each outcome
 * through the one PurchaseListener set with setCustomObjectListener. That listener must be set
 * before a subclass reports, because the reporting paths call it directly.
 */
package com.taltaria;

import android.app.Activity;
import android.content.SharedPreferences;

/* BasePurchase - Base class for all purchase APIs. */
public abstract class BasePurchase {

    protected String usedSKU;
    protected PurchaseListener listener;
    /**
     * Starts as Success, so reading it before any purchase activity gives Success.
     */
    protected PurchaseStatus purchaseStatus = PurchaseStatus.Success;
    private String priceTag;


    public interface PurchaseListener {
        /**
         * showToast says whether status.getMessage() is meant for the user: the Google code passes
         * false for a cancel and for setup or inventory errors, and Amazon always passes true.
         */
        void onPurchaseComplete(PurchaseStatus status, boolean showToast);
    }

    /**
     * Each constant pairs a short label (definition) with a user-facing message; both are read
     * through the getters.
     */
    public enum PurchaseStatus {
        PurchaseStart("Purchase Button Pressed", "Intitiate purchase."),
        InitiationError("Initiation Error", "Cannot initiate the purchase. Please try again later."),
        Success("Successful Purchase", "Purchase is successful"),
        Duplicate("Dulplicate Purchase", "Item is already purchsed"),
        Cancel("Purchase Cancelled", "Purchase cancelled"),
        ProcessError("Process Error", "Purchase cannot be completed at this time. Please try again later.")
        ;

        private String definition, message;

        public String getMessage() {
            return message;
        }

        public String getDefinition() {
            return definition;
        }

        PurchaseStatus(String _definition, String _message) {
            definition = _definition;
            message = _message;
        }
    }

    public abstract void setup(Activity mActivity);
    public abstract void clean();
    public abstract void onResume();
    public abstract void purchase(Activity mActivity);


    public void setCustomObjectListener(PurchaseListener listener) {
        this.listener = listener;
    }


    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(PurchaseStatus _value) {
        purchaseStatus = _value;
    }

    /**
     * Static and independent of any instance. commit() writes the "full" flag synchronously before
     * returning.
     */
    public static void setAppMode(SharedPreferences pref, boolean mode) {
        final SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("full", mode);
        edit.commit();
    }

    public String getPriceTag() {
        return priceTag;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }
}
