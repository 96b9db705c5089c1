// Stand-in for the Amazon Mobile Ads properties of a loaded ad (the stand-in never loads one).
package com.amazon.device.ads;

public class AdProperties {

	public enum AdType {
		IMAGE_BANNER
	}

	private final AdType adType;

	AdProperties(AdType adType) {
		this.adType = adType;
	}

	public AdType getAdType() {
		return adType;
	}
}
