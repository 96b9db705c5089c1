// Stand-in for the Amazon Mobile Ads banner view: a plain empty view whose loads always fail (no fill).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View implements Ad {

	private DefaultAdListener listener;

	public AdLayout(Context context) {
		super(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	/**
	 * The answer comes later on the main looper, as from a network request: no fill.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
				}
			}
		});
	}
}
