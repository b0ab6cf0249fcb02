/*
 * A Runnable that ends a station screen's wait for track info with a long toast showing a string
 * resource.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.widget.Toast;

/**
 * Closes the progress dialog (3) of a station screen and tells the user that the track info
 * could not be read.
 */
class TrackInfoErrorRunnable implements Runnable
{
	private final Activity screen;
	private final int message;

	/**
	 * item is the item whose info failed; the message does not name it.
	 */
	TrackInfoErrorRunnable(Activity screen, AudioItem item)
	{
		// The item is not kept; only the fixed unable_to_get_track_info message is used.
		this(screen, R.string.unable_to_get_track_info);
	}

	/**
	 * Lets a caller show a different string resource in the same way.
	 */
	TrackInfoErrorRunnable(Activity screen, int message)
	{
		this.screen = screen;
		this.message = message;
	}

	@Override
	public void run()
	{
		// The progress dialog must have been shown with showDialog(3) beforehand, since
		// dismissDialog throws for an id that was never shown.
		screen.dismissDialog(3);
		Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
	}
}
