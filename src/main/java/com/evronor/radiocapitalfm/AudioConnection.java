/*
 * Connection owned by exactly one of Radio79968 or Radio79969. On connect it stores the
 * AudioService and marks the screen bound. On the first load, if the playlist already exists, it
 * decides once whether to autostart and then clears firstLoad so the check is not repeated. It
 * then refreshes the now-playing display. On disconnect it clears the service and the bound flag.
 */
package com.evronor.radiocapitalfm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioService to a station screen. On a fresh start with the list already built,
 * the first stream starts when the service asks for autostart; the screen's list binding does the
 * same for a list that arrives later.
 */
public class AudioConnection implements ServiceConnection
{
	private final Radio79968 radio79968;
	private final Radio79969 radio79969;

	public AudioConnection(Radio79968 activity)
	{
		radio79968 = activity;
		radio79969 = null;
	}

	public AudioConnection(Radio79969 activity)
	{
		radio79968 = null;
		radio79969 = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		AudioService service = ((AudioService.AudioBinder)binder).getService();
		if (radio79968 != null)
		{
			radio79968.audioService = service;
			radio79968.serviceConnected = true;
			if (radio79968.firstLoad && radio79968.playlist != null)
			{
				// Example: with autostart true, always false, and the service already holding the
				// same playlist, the condition is false and the current playback goes on. With
				// always true, the first track plays anyway.
				if (service.shouldAlwaysAutoStart() || (service.shouldAutoStart() && !radio79968.playlist.isSame(service.getPlaylist())))
					Radio79968.playFirstTrack(radio79968);
				Radio79968.clearFirstLoad(radio79968);
			}
			radio79968.updateNowPlaying();
		}
		else
		{
			radio79969.audioService = service;
			radio79969.serviceBound = true;
			if (radio79969.firstLoad && radio79969.playlist != null)
			{
				if (service.shouldAlwaysAutoStart() || (service.shouldAutoStart() && !radio79969.playlist.isSame(service.getPlaylist())))
					Radio79969.playFirstTrack(radio79969);
				Radio79969.clearFirstLoad(radio79969);
			}
			radio79969.updateNowPlaying();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		if (radio79968 != null)
		{
			radio79968.audioService = null;
			radio79968.serviceConnected = false;
		}
		else
		{
			radio79969.audioService = null;
			radio79969.serviceBound = false;
		}
	}
}
