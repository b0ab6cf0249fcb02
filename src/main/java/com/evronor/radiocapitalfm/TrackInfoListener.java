/*
 * Receives a finished info task's six-slot array for one item and copies it into the screen that
 * started the task. Radio79968 and Radio79969 share no type for these fields, so each is cast and
 * filled separately. Afterwards the screen's pending item and task are cleared without cancelling,
 * the progress dialog is closed and the track-info dialog is shown. The failure path clears the
 * same state and shows a toast instead.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;

/**
 * Takes a task's result for a station screen (Radio79968 or Radio79969, which keep the same
 * trackInfo… fields): fills the fields, clears the pending item and task, closes the progress
 * dialog (3) and shows the track-info dialog (2). A field the task left empty takes the item's
 * own value.
 */
class TrackInfoListener
{
	final Activity screen;
	final AudioItem item;

	TrackInfoListener(Activity screen, AudioItem item)
	{
		this.screen = screen;
		this.item = item;
	}

	/**
	 * info: title, album, artist, year, shoutcast, description.
	 */
	void onInfoLoaded(String[] info)
	{
		// Slot 4 has no item value, so a missing shoutcast title stays null; the loop writes into
		// the caller's array.
		String[] own = { item.getTitle(), item.getAlbum(), item.getArtist(), item.getYear(), null, item.getDescription() };
		for (int i = 0; i < info.length; i++)
			if (info[i] == null || info[i].length() == 0)
				info[i] = own[i];

		// Any screen that is not Radio79968 is treated as Radio79969, so a third kind of screen
		// would fail the cast.
		if (screen instanceof Radio79968)
		{
			Radio79968 activity = (Radio79968)screen;
			activity.trackInfoTitle = info[0];
			activity.trackInfoAlbum = info[1];
			activity.trackInfoArtist = info[2];
			activity.trackInfoYear = info[3];
			activity.trackInfoShoutcast = info[4];
			activity.trackInfoDescription = info[5];
			// showingTrackInfo stays true until TrackInfoOkListener.close resets it.
			activity.showingTrackInfo = true;
		}
		else
		{
			Radio79969 activity = (Radio79969)screen;
			activity.trackInfoTitle = info[0];
			activity.trackInfoAlbum = info[1];
			activity.trackInfoArtist = info[2];
			activity.trackInfoYear = info[3];
			activity.trackInfoShoutcast = info[4];
			activity.trackInfoDescription = info[5];
			activity.showingTrackInfo = true;
		}
		// Passing false skips cancelling, since the task has already delivered its result.
		TrackInfoProgressCancelListener.clear(screen, false);
		screen.dismissDialog(3);
		// The fields are set before showDialog, so the dialog can read the new values.
		screen.showDialog(2);
	}

	/**
	 * The task failed: clears the pending item and task, closes dialog 3 and tells the user.
	 */
	void onInfoFailed()
	{
		TrackInfoProgressCancelListener.clear(screen, false);
		new TrackInfoErrorRunnable(screen, item).run();
	}
}
