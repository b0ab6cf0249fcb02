/*
 * Reports whether a network is connected, using a context saved once by init. The application
 * context is kept, not the caller's, so the static field holds no activity.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online. {@link #init(Context)} (called by AppInitializer at start)
 * gives it the application context it reads the connectivity from.
 */
public class NetworkUtil {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/**
	 * @return True when there is a connected active network; false before {@link #init(Context)}.
	 */
	public static boolean isConnected() {
		// Calls made before init report offline instead of throwing.
		if (context == null)
			return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
