// Stand-in for the Crashlytics core: log lines and caught exceptions go to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

	public static final String TAG = "Crashlytics";

	public void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	public void logException(Throwable throwable) {
		Log.w(TAG, "Caught exception", throwable);
	}
}
