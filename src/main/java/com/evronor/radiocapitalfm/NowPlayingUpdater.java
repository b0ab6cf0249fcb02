/*
 * Holds exactly one of the two station screens, chosen by the constructor, and calls
 * updateNowPlaying on it when run.
 */
package com.evronor.radiocapitalfm;

/**
 * Refreshes a station screen's title, time and buttons; the screen posts it again each second
 * while playing.
 */
public class NowPlayingUpdater implements Runnable
{
	private final Radio79968 radio79968;
	private final Radio79969 radio79969;

	public NowPlayingUpdater(Radio79968 activity)
	{
		radio79968 = activity;
		radio79969 = null;
	}

	public NowPlayingUpdater(Radio79969 activity)
	{
		radio79968 = null;
		radio79969 = activity;
	}

	@Override
	public void run()
	{
		// The other field is always null, so this check picks the screen the constructor was
		// given.
		if (radio79968 != null)
			radio79968.updateNowPlaying();
		else
			radio79969.updateNowPlaying();
	}
}
