/*
 * Broadcast receiver whose onReceive only calls Radio79969.isCacheEnabled(), which returns false,
 * and changes nothing.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio79969$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio79969 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio79969.isCacheEnabled();
	}

}
