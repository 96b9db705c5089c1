// Stand-in for the Flurry SDK's ad types, passed to FlurryAdListener.shouldDisplayAd.
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER, WEB_TAKEOVER
}
