/*
 * Gives the screens one call for each lifecycle step, for the back key and for banner placement.
 * Every method returns at once without touching the activity or layout, so calls in any order or
 * number have no effect.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ads and analytics lifecycle hooks, which are not rebuilt: every hook does
 * nothing.
 */
public class LifecycleTracker {
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	/**
	 * The banner's place in the layout; no banner is shown.
	 */
	public static void attachLayout(Activity activity, LinearLayout layout, ScrollDirection direction) {
	}
}
