/*
 * Gives TrackInfoErrorRunnable the could-not-get-selected-item message, for a dialog opened
 * without a pending item.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;

/**
 * Dialog 3 was prepared with no pending item: closes it and tells the user.
 */
class MissingTrackInfoRunnable extends TrackInfoErrorRunnable
{
	MissingTrackInfoRunnable(Activity screen)
	{
		super(screen, R.string.error_could_not_get_selected_item);
	}
}
