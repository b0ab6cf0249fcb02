/*
 * Gives NetworkUtil the application context, which outlives the activity that calls init.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;

/**
 * Stand-in for the ads and analytics start-up, which is not rebuilt. It only hands the
 * application context to NetworkUtil, which the app's own code needs.
 */
public class AppInitializer {
	public static void init(Activity activity) {
		NetworkUtil.init(activity.getApplicationContext());
	}
}
