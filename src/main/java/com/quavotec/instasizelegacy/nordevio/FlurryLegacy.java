package com.quavotec.instasizelegacy.nordevio;

import android.content.Context;

import com.nordevio.FlurryModel;

/**
 * Flurry native ads of this app: the mode given and its ad space.
 */
public class FlurryLegacy extends FlurryModel {

	private static final String AD_SPACE_FULL_SCREEN = "Native Full Screen";
	private static final String AD_SPACE_BANNER = "Native Banner";

	public FlurryLegacy(Context context, AdMode adMode) {
		super(context);
		adMode.setAdSpaceName(adMode == AdMode.FullScreen ? AD_SPACE_FULL_SCREEN : AD_SPACE_BANNER);
		setAdMode(adMode);
	}
}
