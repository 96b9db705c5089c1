// Stand-in for the Amazon Mobile Ads listener base class: every callback does nothing.
package com.amazon.device.ads;

public class DefaultAdListener {

	public void onAdLoaded(Ad ad, AdProperties adProperties) {
	}

	public void onAdFailedToLoad(Ad ad, AdError error) {
	}

	public void onAdExpanded(Ad ad) {
	}

	public void onAdCollapsed(Ad ad) {
	}
}
