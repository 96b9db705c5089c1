// Stand-in for the Flurry SDK's native ad asset: a plain text or a plain colour put into a view.
package com.flurry.android.ads;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FlurryAdNativeAsset {

	private final String text;
	private final int color;

	FlurryAdNativeAsset(String text, int color) {
		this.text = text;
		this.color = color;
	}

	/**
	 * Text assets fill a TextView; colour assets fill an ImageView. Other views are left alone.
	 */
	public void loadAssetIntoView(View view) {
		if (text != null && view instanceof TextView) {
			((TextView) view).setText(text);
		} else if (text == null && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(new ColorDrawable(color));
		}
	}
}
