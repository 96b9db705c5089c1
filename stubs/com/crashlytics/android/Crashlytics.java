// Stand-in for the Crashlytics crash reporting kit: one instance whose core writes to the Android log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

	private static final Crashlytics INSTANCE = new Crashlytics();

	public final CrashlyticsCore core = new CrashlyticsCore();

	public static Crashlytics getInstance() {
		return INSTANCE;
	}
}
