// Stand-in for the Flurry SDK's native ad error kinds.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
	FETCH, RENDER, CLICK
}
