// Stand-in for the Flurry SDK's native ad listener interface.
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
	void onFetched(FlurryAdNative adNative);

	void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode);

	void onShowFullscreen(FlurryAdNative adNative);

	void onCloseFullscreen(FlurryAdNative adNative);

	void onAppExit(FlurryAdNative adNative);

	void onClicked(FlurryAdNative adNative);

	void onImpressionLogged(FlurryAdNative adNative);
}
