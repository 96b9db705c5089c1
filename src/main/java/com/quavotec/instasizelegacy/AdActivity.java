/*
 * Shows a banner ad unless a stored "full" flag is set. A subclass calls setContentView and then
 * setUpAmazonAd, which binds the two ad views, registers the Amazon app key and requests a Google
 * banner. onResume copies stored settings into MainActivity's static fields, then either hides
 * both banners or requests an Amazon ad. Both paths in onResume use adView, so setUpAmazonAd must
 * have run first. The Amazon listener then makes one banner visible: the Amazon view when its ad
 * loads, the Google view when it fails.
 */
package com.quavotec.instasizelegacy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavotec.instasizelegacy.activity.MainActivity;

public class AdActivity extends Activity {
	
	protected static final String LOG_TAG = "InstaSize Amazon Ads";
	
	protected static final String APP_KEY = "YOUR_AMAZON_APP_KEY";
	
	/**
	 * Amazon banner view; it is null until setUpAmazonAd has looked it up in the subclass's
	 * layout.
	 */
	private AdLayout adView;
	
	private AdView ggAdView;
	
	protected void setUpAmazonAd() {
		
		AdRegistration.enableLogging(true);
		AdRegistration.enableTesting(false);
		
		adView = (AdLayout) findViewById(R.id.ad_view);
		adView.setListener(new AmazonAdListener());
		ggAdView = (AdView) findViewById(R.id.gg_ad_view);
		
		// If the app key is rejected, the method returns early, so no Google ad is requested.
		try {
			AdRegistration.setAppKey(APP_KEY);
		}
		catch (final Exception e) {
			Log.e(LOG_TAG,"Exception thrown: " + e.toString());
			return;
		}
		
		// The emulator and one listed device are marked as test devices for the Google request.
		AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice("AF1F7BEEC5424217C382188E49C4FCA7")  // A test device ID
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	.build();
		// The Google ad is requested once here, whatever the Amazon result; the listener only
		// decides which of the two views is visible.
		ggAdView.loadAd(adRequest);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadData();
		
		if (isFullVersion()) {
			adView.setVisibility(View.GONE);
			ggAdView.setVisibility(View.GONE);
		}
		else {
			// A fresh Amazon ad is requested on every resume while the flag is false.
			loadAd();
		}
	}
	
	/**
     * This method returns true if the full version is purchased, otherwise false.
     */
    public boolean isFullVersion() {
    	// Reads false when the key was never written; PurchaseActivity writes true after a
    	// purchase.
    	SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
    	return pref.getBoolean("full", false);
    }
    
    /**
     * Copies the stored flags into MainActivity's static fields so other screens can read them
     * without opening preferences; the hashtag falls back to "#InstaSize" when nothing is stored.
     */
    private void loadData() {
    	SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
    	MainActivity.FULL_VERSION = pref.getBoolean("full", false);
    	MainActivity.HASH_TAG = pref.getString("hash", "#InstaSize");
    }
	
	public void loadAd() {
		adView.loadAd();
	}
	
	
	/**
	 * Receives the Amazon SDK callbacks; after each load attempt exactly one of the two banners is
	 * left visible.
	 */
	class AmazonAdListener extends DefaultAdListener {
		
		@Override
		public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
			Log.i(LOG_TAG,adProperties.getAdType().toString() + " ad loaded successfully.");
			adView.setVisibility(View.VISIBLE);
			ggAdView.setVisibility(View.GONE);
		}
		
		
		@Override
		public void onAdFailedToLoad(final Ad ad, final AdError error) {
			Log.w(LOG_TAG,"Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
			// fall back to the Google ad
			adView.setVisibility(View.GONE);
			ggAdView.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		public void onAdExpanded(final Ad ad) {
			Log.i(LOG_TAG,"Ad expanded.");
		}
		

		@Override
		public void onAdCollapsed(final Ad ad) {
			Log.i(LOG_TAG,"Ad collapsed.");
		}
	}
}
