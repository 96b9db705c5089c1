// Stand-in for the Flurry SDK's native ad: each fetch delivers one plain house ad, later, on the main looper.
package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdNative {

	private FlurryAdNativeListener listener;
	private boolean ready;
	private boolean destroyed;
	private final Map<String, FlurryAdNativeAsset> assets = new HashMap<String, FlurryAdNativeAsset>();

	public FlurryAdNative(Context context, String adSpaceName) {
	}

	public void setListener(FlurryAdNativeListener listener) {
		this.listener = listener;
	}

	/**
	 * The house ad has a headline, summary and source (text) and a main image and branding logo
	 * (plain colours); it has no app category.
	 */
	public void fetchAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				assets.put("headline", new FlurryAdNativeAsset("Sample ad", 0));
				assets.put("summary", new FlurryAdNativeAsset("A plain house ad shown by the ad stand-in.", 0));
				assets.put("source", new FlurryAdNativeAsset("Ad stand-in", 0));
				assets.put("secHqImage", new FlurryAdNativeAsset(null, Color.LTGRAY));
				assets.put("secHqBrandingLogo", new FlurryAdNativeAsset(null, Color.DKGRAY));
				ready = true;
				if (listener != null) {
					listener.onFetched(FlurryAdNative.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready && !destroyed;
	}

	public boolean isExpired() {
		return false;
	}

	/**
	 * Null for an asset the ad does not have.
	 */
	public FlurryAdNativeAsset getAsset(String name) {
		return assets.get(name);
	}

	/**
	 * Nothing is tracked: there is no ad network behind this stand-in.
	 */
	public void setTrackingView(View view) {
	}

	public void destroy() {
		destroyed = true;
		ready = false;
		assets.clear();
		listener = null;
	}
}
