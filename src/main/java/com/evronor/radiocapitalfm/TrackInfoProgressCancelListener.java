/*
 * Handles the back-cancel of the info progress dialog. It also holds the shared clear routine,
 * which TrackInfoListener's success and failure paths call with cancel off.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the progress dialog (3) of a station screen cancels the running info task and
 * clears the pending item and task.
 */
class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	private final Activity screen;

	TrackInfoProgressCancelListener(Activity screen)
	{
		this.screen = screen;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancel is on here because the user leaves while the task may still be running.
		clear(screen, true);
	}

	/**
	 * Clears a station screen's pending item and info task, cancelling the task first if cancel
	 * is set.
	 */
	static void clear(Activity screen, boolean cancel)
	{
		// The two screens name their task and clear helpers differently (infoLoadTask and
		// clearPendingTrackInfoItem against trackInfoLoader and clearPendingTrackItem), so each
		// branch calls its own.
		if (screen instanceof Radio79968)
		{
			Radio79968 activity = (Radio79968)screen;
			// A null task means nothing is running, so only the fields are cleared.
			if (cancel && activity.infoLoadTask != null)
				activity.infoLoadTask.cancel(true);
			Radio79968.clearPendingTrackInfoItem(activity);
			Radio79968.clearInfoLoadTask(activity);
		}
		else
		{
			Radio79969 activity = (Radio79969)screen;
			if (cancel && activity.trackInfoLoader != null)
				activity.trackInfoLoader.cancel(true);
			Radio79969.clearPendingTrackItem(activity);
			Radio79969.clearTrackInfoLoader(activity);
		}
	}
}
