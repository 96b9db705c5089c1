// Stand-in for the Flurry SDK's ad space listener interface (the stand-in SDK never calls it).
package com.flurry.android;

public interface FlurryAdListener {
	boolean shouldDisplayAd(String adSpaceName, FlurryAdType type);

	void onAdClosed(String adSpaceName);

	void onApplicationExit(String adSpaceName);

	void onRendered(String adSpaceName);

	void onRenderFailed(String adSpaceName);

	void spaceDidReceiveAd(String adSpaceName);

	void spaceDidFailToReceiveAd(String adSpaceName);

	void onAdClicked(String adSpaceName);

	void onAdOpened(String adSpaceName);

	void onVideoCompleted(String adSpaceName);
}
