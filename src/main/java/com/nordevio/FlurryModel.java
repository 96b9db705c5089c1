/*
 * Keeps a pool of prefetched native ads and shows one either as a full-screen dialog or as a
 * banner inside a given layout. prefetchAds starts a chain of fetches: each fetch result, good or
 * failed, calls ensurePrefetchAmount, which starts another fetch until the pool reaches the
 * current AdMode's size or the failure count reaches four. getAvailableAd hands out ready ads in
 * rotation and drops expired ones, while destroyAllAds empties both lists and drops the context.
 * After a full-screen ad ends, startNextActivity launches the intent given to showNativeAd.
 */
package com.nordevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.nordefen.SharedConstants;
import com.nordefen.util.Logger;
import com.munkee.nordefen.R;
import com.taltaria.BasePurchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FlurryModel {

	/**
	 * Failed fetches since the last usable one. A usable fetched ad or destroyAllAds resets it to
	 * 0, and ensurePrefetchAmount stops fetching once it reaches MAX_FETCH_ATTEMPT.
	 */
	private int mFetchFailCount;
	private int mNoOfFetchedAds;

	/**
	 * FullScreen by default, so the pool target is 5 ads until setAdMode changes it.
	 */
	private AdMode adMode = AdMode.FullScreen;

	private List<AdNativeListener> mAdNativeListeners;
	/**
	 * Ready ads in rotation order. Ads still being fetched sit in mFetchingAdsList until their
	 * fetch succeeds or errors, so destroyAllAds can destroy both kinds.
	 */
	private List<FlurryAdNative> mPrefetchedAdList;
	private List<FlurryAdNative> mFetchingAdsList;

	/**
	 * Held weakly, so every use has to cope with get() returning null, as fetchAd and
	 * startNextActivity do.
	 */
	private WeakReference<Context> mContext;

	/**
	 * Recreated on each showNativeAd; the ad callbacks and closeAdDialog dismiss it only while it
	 * is showing.
	 */
	public Dialog dialogFlurryAdNative;

	/**
	 * Next screen to open after a full-screen ad; only showNativeAd sets it.
	 */
	private Intent shareIntent;
	private Typeface fontGothamBook;
	private Typeface fontGothamMedium;
	private Typeface fontProxMedium;
	private Typeface fontProxSemibold;
	private Typeface fontProxRegular;

	/**
	 * Height-to-width ratio for the dialog's main image: on a 1080-pixel-wide screen the image is
	 * set to (int)(1080 * 0.5225) = 564 pixels high.
	 */
	private final float FLURRY_AD_ORIGINAL_IMAGE_ASPECT = 0.5225f;

	/**
	 * Asset keys passed to getAsset; headline, summary and secHqImage are the three that
	 * canUseThisAd requires.
	 */
	private final String AD_ASSET_SUMMARY = "summary";
	private final String AD_ASSET_HEADLINE = "headline";
	private final String AD_ASSET_SOURCE = "source";
	private final String AD_ASSET_SECURE_HQ_IMAGE = "secHqImage";
	private final String AD_ASSET_SECURE_BRAND_LOGO = "secBrandingLogo";
	private final String AD_ASSET_SECURE_HQ_RATING_IMAGE = "secHqRatingImg";
	private final String AD_ASSET_IMAGE = "image";
	private final String AD_ASSET_HQ_IMAGE = "hqImage";
	private final String AD_ASSET_ORIG_IMAGE = "origImg";
	private final String AD_ASSET_SECURE_ORIG_BRAND_LOGO = "secOrigImg";
	private final String AD_ASSET_SECURE_IMAGE = "secImage";
	private final String AD_ASSET_SECURE_HQ_BRAND_LOGO = "secHqBrandingLogo";
	private final String AD_ASSET_SECURE_RATING_IMAGE = "secRatingImg";
	private final String AD_ASSET_APP_CATEGORY = "appCategory";
	private final String AD_ASSET_APP_RATING = "appRating";


	/**
	 * Called after each fetched ad is handled and after destroyAllAds, so observers can re-read
	 * getFetchedAdsCount.
	 */
	public interface AdNativeListener {
		public void onAdCountChanged();
	}

	/**
	 * adSize is the pool size ensurePrefetchAmount fills to. adSpaceName lives on the shared enum
	 * constant, so setting it affects every FlurryModel using that mode, and it must be set before
	 * fetching because fetchAd passes it to each new ad.
	 */
	public enum AdMode {
		Banner(1), FullScreen(5);

		private int adSize;
		private String adSpaceName;

		public int getAdSize() {
			return adSize;
		}

		public String getAdSpaceName() {
			return adSpaceName;
		}

		public void setAdSpaceName(String adSpaceName) {
			this.adSpaceName = adSpaceName;
		}

		private AdMode(int adSize) {
			this.adSize = adSize;
		}
	}

	public FlurryModel(Context context) {
		mAdNativeListeners = new ArrayList<AdNativeListener>();
		mPrefetchedAdList = new ArrayList<FlurryAdNative>();
		mFetchingAdsList = new ArrayList<FlurryAdNative>();
		mContext = new WeakReference<Context>(null);
		mContext = new WeakReference<Context>(context);

		// Fonts are read from the app assets once, here; the show methods apply each one only if
		// it was loaded.
		loadFonts();
	}

	public void setAdMode(final AdMode adMode) {
		this.adMode = adMode;
	}

	private void loadFonts() {
		if (mContext != null) {
			fontGothamBook = Typeface.createFromAsset(mContext.get().getAssets(), "Fonts/Gotham-Book.otf");
			fontGothamMedium = Typeface.createFromAsset(mContext.get().getAssets(), "Fonts/Gotham-Medium.otf");
			fontProxMedium = Typeface.createFromAsset(mContext.get().getAssets(), "Fonts/Proxima Nova Medium.otf");
			fontProxSemibold = Typeface.createFromAsset(mContext.get().getAssets(), "Fonts/Proxima Nova Semibold.otf");
			fontProxRegular = Typeface.createFromAsset(mContext.get().getAssets(), "Fonts/Proxima Nova.otf");
		}
	}

	public synchronized void addListener(AdNativeListener listener) {
		mAdNativeListeners.add(listener);
	}

	/**
	 * Returns the first usable pooled ad, or null. The ad stays in the pool but moves to the end,
	 * so repeated calls rotate through ready ads. Expired ones are destroyed and removed, so the pool
	 * refills.
	 */
	public synchronized FlurryAdNative getAvailableAd() {
		FlurryAdNative adNative = null;
		for (int i = 0; i < mPrefetchedAdList.size(); i++) {
			FlurryAdNative flurryAdNative = mPrefetchedAdList.get(i);
			if (flurryAdNative != null && canUseThisAd(flurryAdNative)) {
				adNative = flurryAdNative;
				mPrefetchedAdList.remove(i);
				mPrefetchedAdList.add(adNative);
				break;
			} else if (flurryAdNative != null && flurryAdNative.isExpired()) {
				flurryAdNative.destroy();
				// i-- keeps the loop on the element that shifted into this slot, and the count
				// drops together with the pool.
				mPrefetchedAdList.remove(i--);
				mNoOfFetchedAds--;
			}
		}
		// The top-up runs even when an ad was found; the pool shrinks here when ads expire, and in
		// destroyAllAds.
		ensurePrefetchAmount();
		return adNative;
	}

	/**
	 * This equals the pool size, since ads enter only in onFetched and leave only when expired
	 * (getAvailableAd) or in destroyAllAds.
	 */
	public synchronized int getFetchedAdsCount() {
		return mNoOfFetchedAds;
	}

	/**
	 * Replaces the context used by fetchAd and the show methods, then starts one fetch; the rest
	 * of the pool fills through the callbacks. In FullScreen mode each usable result adds an ad
	 * and fetches again while the pool holds fewer than 5.
	 */
	public synchronized void prefetchAds(Context context) {
		mContext = null;
		mContext = new WeakReference<Context>(context);
		fetchAd();
	}

	public synchronized void destroyAllAds() {
		Logger.d("Destroying Flurry Ads");
		// Resetting the failure count lets a later prefetchAds chain fetches again.
		mFetchFailCount = 0;
		for (FlurryAdNative ad : mPrefetchedAdList) {
			ad.destroy();
		}
		mPrefetchedAdList.clear();
		mNoOfFetchedAds = 0;
		for (FlurryAdNative ad : mFetchingAdsList) {
			ad.destroy();
		}
		mFetchingAdsList.clear();
		// With the reference cleared, fetchAd logs and counts a failure instead of fetching, until
		// prefetchAds supplies a new context.
		mContext.clear();
		notifyObserversOfAdSizeChange();
	}

	private void notifyObserversOfAdSizeChange() {
		for (AdNativeListener listener : mAdNativeListeners) {
			listener.onAdCountChanged();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////// Flurry Listeners
	// ///////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	private FlurryAdNativeListener mAdNativeListener = new FlurryAdNativeListener() {

		// synchronized here locks this anonymous listener, not the enclosing FlurryModel. An ad
		// that fails canUseThisAd is destroyed and counts as a failed fetch; a usable one resets
		// the failure count.
		@Override
		public synchronized void onFetched(FlurryAdNative adNative) {
			Logger.d("Flurry Ads onFetched");
			if (canUseThisAd(adNative)) {
				mPrefetchedAdList.add(adNative);
				mNoOfFetchedAds++;
				mFetchFailCount = 0;
			} else {
				adNative.destroy();
				mFetchFailCount++;
			}

			// Each resolved fetch leaves the in-flight list, so a pooled ad sits in only one list
			// and destroyAllAds destroys it once.
			if (mFetchingAdsList.contains(adNative)) {
				mFetchingAdsList.remove(adNative);
			}
			ensurePrefetchAmount();
			notifyObserversOfAdSizeChange();
		}

		@Override
		public void onShowFullscreen(FlurryAdNative adNative) {
		}

		@Override
		public void onCloseFullscreen(FlurryAdNative adNative) {
			// Closing the full-screen view ends the ad flow: the dialog goes away and the next
			// screen opens.
			if (dialogFlurryAdNative != null && dialogFlurryAdNative.isShowing()) {
				dialogFlurryAdNative.dismiss();
			}
			startNextActivity();
		}

		@Override
		public void onAppExit(FlurryAdNative adNative) {
		}

		@Override
		public void onClicked(FlurryAdNative adNative) {
			// A click only removes the dialog; the next screen is not opened here.
			if (dialogFlurryAdNative != null && dialogFlurryAdNative.isShowing()) {
				dialogFlurryAdNative.dismiss();
			}
		}

		@Override
		public void onImpressionLogged(FlurryAdNative adNative) {
		}

		@Override
		public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode) {
			String errorMsg = "Flurry Ads Error - ";
			errorMsg += " Code: " + errorCode;
			if (adErrorType != null) {
				errorMsg += " : " + adErrorType.toString();
			}
			// The message is wrapped in an Exception only to hand it to Logger.e.
			Logger.e(new Exception(errorMsg));

			// A fetch error destroys the in-flight ad, counts as a failure and retries through
			// ensurePrefetchAmount, so the chain stops once the count reaches four. Any other
			// error type ends the ad flow by opening the next screen.
			if (FlurryAdErrorType.FETCH.equals(adErrorType)) {
				if (mFetchingAdsList.contains(adNative)) {
					adNative.destroy();
					mFetchingAdsList.remove(adNative);
				}
				mFetchFailCount++;
				ensurePrefetchAmount();

				if (dialogFlurryAdNative != null && dialogFlurryAdNative.isShowing()) {
					dialogFlurryAdNative.dismiss();
				}
			} else {
				startNextActivity();
			}
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////// Fetching Ads
	// ////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	private static final int MAX_FETCH_ATTEMPT = 4;

	/**
	 * Starts one asynchronous fetch whose result arrives through mAdNativeListener's onFetched or
	 * onError. Without a live context nothing is fetched and the attempt counts as a failure.
	 */
	private synchronized void fetchAd() {
		if (mContext != null && mContext.get() != null) {
			Context context = mContext.get();
			Logger.d("Flurry Fetching Ad: " + adMode.getAdSpaceName());
			FlurryAdNative nativeAd = new FlurryAdNative(context, adMode.getAdSpaceName());
			// The listener is set before fetchAd so the result reaches this model.
			nativeAd.setListener(mAdNativeListener);
			mFetchingAdsList.add(nativeAd);
			nativeAd.fetchAd();
		} else {
			mFetchFailCount++;
			Logger.e(new Exception("Flurry Context is null, not fetching Ad"));
		}
	}

	private synchronized void ensurePrefetchAmount() {
		// Starts at most one fetch per call; the next one comes from that fetch's callback.
		// Example in FullScreen: with 3 pooled ads and 1 failure it fetches, while with 5 ads or 4
		// failures it does nothing.
		if (mPrefetchedAdList.size() < adMode.getAdSize() && mFetchFailCount < MAX_FETCH_ATTEMPT) {
			fetchAd();
		}
	}

	private boolean canUseThisAd(FlurryAdNative adNative) {
		// The show methods load the headline and the secure HQ image, and the dialog also the
		// summary, without null checks, so they expect an ad that passes this test, such as one
		// from getAvailableAd.
		return adNative != null && adNative.isReady() && !adNative.isExpired()
				&& adNative.getAsset(AD_ASSET_HEADLINE) != null && adNative.getAsset(AD_ASSET_SUMMARY) != null
				&& adNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE) != null;
	}

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////// Show Ad Banner/FullScreen
	// ///////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	public void showNativeAd(final FlurryAdNative flurryAdNative, final Intent intent,
			final BasePurchase purchaseObj, final Activity activity) {
		shareIntent = intent;
		// Built on the stored context rather than on activity, so prefetchAds must have set a live
		// one.
		dialogFlurryAdNative = new Dialog(mContext.get(), R.style.full_screen_dialog);
		dialogFlurryAdNative.setContentView(R.layout.flurry_nativead_layout);
		ImageButton closeButton = (ImageButton) dialogFlurryAdNative.findViewById(R.id.closeButton);
		RelativeLayout layoutAds = (RelativeLayout) dialogFlurryAdNative.findViewById(R.id.layoutAds);
		TextView adTitle = (TextView) dialogFlurryAdNative.findViewById(R.id.adTitle);
		TextView adDescription = (TextView) dialogFlurryAdNative.findViewById(R.id.adDescription);
		ImageView mainImage = (ImageView) dialogFlurryAdNative.findViewById(R.id.mainImage);
		ImageView sponserMarker = (ImageView) dialogFlurryAdNative.findViewById(R.id.sponserMarker);
		TextView advertiserName = (TextView) dialogFlurryAdNative.findViewById(R.id.advertiserName);
		Button infoButton = (Button) dialogFlurryAdNative.findViewById(R.id.infoButton);
		Button addFreeButton = (Button) dialogFlurryAdNative.findViewById(R.id.addFreeButton);

		// setting fonts
		if (fontGothamBook != null) {
			adDescription.setTypeface(fontGothamBook);
			advertiserName.setTypeface(fontGothamBook);
			infoButton.setTypeface(fontGothamBook);
			addFreeButton.setTypeface(fontGothamBook);
		}

		if (fontGothamMedium != null) {
			adTitle.setTypeface(fontGothamMedium);
		}

		// The price suffix is added only for a non-empty price tag; otherwise the layout's own
		// button text stays.
		if (purchaseObj != null && purchaseObj.getPriceTag() != null && !purchaseObj.getPriceTag().isEmpty()) {
			addFreeButton.setText(mContext.get().getResources().getString(R.string.ad_free) + " - " + purchaseObj.getPriceTag());
		}
		// The height follows SharedConstants.SCREEN_WIDTH, so the image keeps the ratio set in
		// FLURRY_AD_ORIGINAL_IMAGE_ASPECT at any screen width.
		mainImage.getLayoutParams().height = (int) (SharedConstants.SCREEN_WIDTH * FLURRY_AD_ORIGINAL_IMAGE_ASPECT);

		// The whole ad layout, not a single view, is handed to the ad as its tracking view.
		flurryAdNative.setTrackingView(layoutAds);
		flurryAdNative.getAsset(AD_ASSET_HEADLINE).loadAssetIntoView(adTitle);
		flurryAdNative.getAsset(AD_ASSET_SUMMARY).loadAssetIntoView(adDescription);
		flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE).loadAssetIntoView(mainImage);
		if (flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_BRAND_LOGO) != null) {
			flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_BRAND_LOGO).loadAssetIntoView(sponserMarker);
		}
		if (flurryAdNative.getAsset(AD_ASSET_SOURCE) != null) {
			flurryAdNative.getAsset(AD_ASSET_SOURCE).loadAssetIntoView(advertiserName);
		}

		// With an app category asset the button shows the install string; otherwise it shows the
		// learn-more string.
		if (flurryAdNative.getAsset(AD_ASSET_APP_CATEGORY) != null) {
			infoButton.setText(mContext.get().getString(R.string.install));
		} else {
			infoButton.setText(mContext.get().getString(R.string.learn_more));
		}

		addFreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With both a purchase object and an activity, the dialog stays open while the
				// purchase flow runs; otherwise this button acts like the close button.
				if (purchaseObj != null && activity != null)
					purchaseObj.purchase(activity);
				else {
					closeAdDialog();
					startNextActivity();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAdDialog();
				startNextActivity();
			}
		});

		dialogFlurryAdNative.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for every key consumes all key events while the dialog shows;
				// only Back closes it and moves on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeAdDialog();
					startNextActivity();
				}
				return true;
			}
		});

		// The animation style is set on the window before show so it applies to this showing.
		dialogFlurryAdNative.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialogFlurryAdNative.show();
	}

	public void showBannerAd(final FlurryAdNative flurryAdNative, final RelativeLayout parentLayout,
			final Activity activity) {
		// Inflated without a parent and attached to parentLayout last, after its views are filled.
		View bannerLayout = activity.getLayoutInflater().inflate(R.layout.flurry_nativebanner, null);

		TextView adTitle = (TextView) bannerLayout.findViewById(R.id.adTitle);
		ImageView mainImage = (ImageView) bannerLayout.findViewById(R.id.mainImage);
		ImageView sponserMarker = (ImageView) bannerLayout.findViewById(R.id.sponserMarker);
		TextView advertiserName = (TextView) bannerLayout.findViewById(R.id.advertiserName);
		Button infoButton = (Button) bannerLayout.findViewById(R.id.infoButton);
		TextView sponserText = (TextView) bannerLayout.findViewById(R.id.sponserText);

		if (fontProxMedium != null) {
			adTitle.setTypeface(fontProxMedium);
		}

		if (fontProxSemibold != null) {
			advertiserName.setTypeface(fontProxSemibold);
		}

		if (fontProxRegular != null) {
			sponserText.setTypeface(fontProxRegular);
		}

		// infoButton is null-checked, so a banner layout without that button still works.
		if (infoButton != null) {
			if (fontProxSemibold != null) {
				infoButton.setTypeface(fontProxSemibold);
			}

			if (flurryAdNative.getAsset(AD_ASSET_APP_CATEGORY) != null) {
				infoButton.setText(mContext.get().getString(R.string.install));
			} else {
				infoButton.setText(mContext.get().getString(R.string.learn_more));
			}
		}

		// The whole banner view is handed to the ad as its tracking view.
		flurryAdNative.setTrackingView(bannerLayout);
		flurryAdNative.getAsset(AD_ASSET_HEADLINE).loadAssetIntoView(adTitle);
		flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE).loadAssetIntoView(mainImage);
		if (flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_BRAND_LOGO) != null) {
			flurryAdNative.getAsset(AD_ASSET_SECURE_HQ_BRAND_LOGO).loadAssetIntoView(sponserMarker);
		}
		if (flurryAdNative.getAsset(AD_ASSET_SOURCE) != null) {
			flurryAdNative.getAsset(AD_ASSET_SOURCE).loadAssetIntoView(advertiserName);
		}

		parentLayout.addView(bannerLayout);
	}

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////// Start Intent
	// //////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	public void startNextActivity() {
		// shareIntent is set only by showNativeAd. Every exit from the ad ends here: the close
		// button, Back, full-screen close, and non-fetch errors. A banner has no next screen.
		if (shareIntent == null) {
			return;
		}
		if (mContext != null && mContext.get() != null) {
			mContext.get().startActivity(shareIntent);
		} else {
			Logger.e(new Exception("Null context when starting share screen"));
		}
	}

	private void closeAdDialog() {
		// Does nothing when no dialog was built yet or it is already dismissed.
		if (dialogFlurryAdNative != null && dialogFlurryAdNative.isShowing()) {
			dialogFlurryAdNative.dismiss();
		}
	}


}
