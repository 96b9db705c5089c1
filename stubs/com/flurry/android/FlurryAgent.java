// Stand-in for the Flurry analytics agent: events are written to the Android log (tag "Flurry").
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

	public static final String TAG = "Flurry";

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "Event: " + eventId);
	}
}
