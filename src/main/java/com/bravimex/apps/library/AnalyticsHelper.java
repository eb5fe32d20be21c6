package com.bravimex.apps.library;

import android.content.Context;
import android.util.Log;

/**
 * Records which screens the user opens. No analytics service is part of this build, so each
 * screen view goes to the log.
 */
public class AnalyticsHelper {

	private final String appName;

	public AnalyticsHelper(Context context) {
		appName = context.getPackageName();
	}

	/** @param interactive true when the screen was opened by the user rather than by the app */
	public void trackScreen(String screenName, boolean interactive) {
		Log.i("Analytics", appName + " screen: " + screenName + (interactive ? " (user)" : ""));
	}
}
