/*
 * Decides which store the app links to and opens the link with fallbacks. The two static flags
 * name the store, and getAmazonId and buildStoreUri turn a "details?id=" sublink into another
 * store's form. openLink tries the store address, then the web address, then shows a toast.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the store link for Market37284. This build targets Google Play, so both other-store flags
 * are off.
 */
public class MarketLauncher {
	/**
	 * Non-final and package-visible, so code in this package can change the store choice at run
	 * time.
	 */
	static boolean amazonStore = false;
	static boolean otherStore = false;

	public static boolean isAmazonStore() {
		return amazonStore;
	}

	public static boolean isOtherStore() {
		return otherStore;
	}

	/**
	 * @return the package id X of a "details?id=X" sublink, or "" for any other sublink
	 */
	public static String getAmazonId(String sublink) {
		String prefix = "details?id=";
		// For example, "details?id=x.y" gives "x.y", and "search?q=x" gives "".
		return sublink.startsWith(prefix) ? sublink.substring(prefix.length()) : "";
	}

	/**
	 * @return the link for another store: the market:// scheme, which such stores also answer
	 */
	public static String buildStoreUri(Context context, String sublink) {
		return "market://" + sublink;
	}

	/**
	 * Views marketUri; when no app answers it, webUri; when none answers that either, a toast.
	 */
	public static void openLink(Context context, String marketUri, String webUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The same intent and flags are reused, and only its data changes to the web address.
			intent.setData(Uri.parse(webUri));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
