// Stand-in for the MoPub SDK's interstitial ad: never ready, every load reports no fill.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean destroyed;

	/**
	 * Nothing is requested for the ad unit; there is no ad network behind this stand-in.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * The answer comes later on the main looper, as from a network request: no fill.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public void forceRefresh() {
		load();
	}

	public boolean isReady() {
		return false;
	}

	/**
	 * Nothing was loaded, so nothing is shown.
	 */
	public boolean show() {
		return false;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
