/*
 * Service connection owned by exactly one of Radio79968 or Radio79969, whichever constructor was
 * used. On connect it stores the AudioCacheService from the CacheBinder in that screen's
 * audioCacheService field. On disconnect it clears that field and the screen's pending cache
 * operation.
 */
package com.evronor.radiocapitalfm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioCacheService to a station screen, and drops it with the screen's pending
 * cache operation when the service goes.
 */
public class AudioCacheConnection implements ServiceConnection
{
	private final Radio79968 radio79968;
	private final Radio79969 radio79969;

	public AudioCacheConnection(Radio79968 activity)
	{
		radio79968 = activity;
		radio79969 = null;
	}

	public AudioCacheConnection(Radio79969 activity)
	{
		radio79968 = null;
		radio79969 = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		// This cast only holds for the binder returned by AudioCacheService, which is a
		// CacheBinder.
		AudioCacheService service = ((CacheBinder)binder).getService();
		if (radio79968 != null)
			radio79968.audioCacheService = service;
		else
			radio79969.audioCacheService = service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		if (radio79968 != null)
		{
			radio79968.audioCacheService = null;
			Radio79968.clearActiveTask(radio79968);
		}
		else
		{
			radio79969.audioCacheService = null;
			Radio79969.clearPendingOperation(radio79969);
		}
	}
}
