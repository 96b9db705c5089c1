// Stand-in for the Google Mobile Ads banner view: a plain empty view; loading shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * There is no ad network behind this stand-in, so the view stays empty.
	 */
	public void loadAd(AdRequest request) {
	}
}
