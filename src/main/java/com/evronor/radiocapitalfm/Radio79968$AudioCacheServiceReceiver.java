package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive only calls isCacheEnabled and discards the result.
 */
public class Radio79968$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio79968 activity;
	
	@Override
	public void onReceive
		(Context context, Intent intent)
	{
		Radio79968.isCacheEnabled();
	}
}
