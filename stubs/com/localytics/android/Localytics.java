// Stand-in for the Localytics analytics SDK: dimensions and events are written to the Android log (tag "Localytics").
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics {

	public static final String TAG = "Localytics";

	private Localytics() {
	}

	public static void setCustomDimension(int dimension, String value) {
		Log.i(TAG, "Dimension " + dimension + ": " + value);
	}

	/**
	 * Written as e.g. "Event Export: {Share Method=Instagram, ...}".
	 */
	public static void tagEvent(String eventName, Map<String, String> attributes) {
		Log.i(TAG, "Event " + eventName + ": " + attributes);
	}
}
