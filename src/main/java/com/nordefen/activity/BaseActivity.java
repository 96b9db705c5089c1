package com.nordefen.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

/**
 * Base of the app's screens: transition animations, one progress dialog per screen and the
 * banner ad in R.id.adContainer.
 */
public class BaseActivity extends FragmentActivity {

	public enum AnimationType {
		PushUp, PushDown, Fade
	}

	/**
	 * Null until setUpStandardBannerAds runs.
	 */
	protected MoPubView moPubView;

	private ProgressDialog progressDialog;

	/**
	 * Call right after startActivity or finish.
	 */
	public void addTransitionAnimation(AnimationType type) {
		switch (type) {
			case PushUp:
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case PushDown:
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				break;
			case Fade:
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
		}
	}

	/**
	 * Created on first use and kept for the life of the screen.
	 */
	public ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = Util.createProgressDialog(this);
		}
		return progressDialog;
	}

	/**
	 * Devices from Jelly Bean on get the scale and translate screen transitions.
	 */
	public boolean isNewDevice() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Puts a banner for the ad unit into the layout's R.id.adContainer and starts loading it.
	 */
	protected void setUpStandardBannerAds(String adUnitId) {
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		moPubView = new MoPubView(this);
		moPubView.setAdUnitId(adUnitId);
		adContainer.addView(moPubView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		moPubView.loadAd();
	}

	/**
	 * Hides the banner area, e.g. once ads have been removed by a purchase.
	 */
	public void hideMopubBanner() {
		View adContainer = findViewById(R.id.adContainer);
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
	}
}
