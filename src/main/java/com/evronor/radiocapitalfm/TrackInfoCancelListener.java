/*
 * Makes a back-cancel of the track-info dialog take the same path as its OK button, through the
 * inherited close.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog (2) closes and resets it as OK does.
 */
class TrackInfoCancelListener extends TrackInfoOkListener implements DialogInterface.OnCancelListener
{
	TrackInfoCancelListener(Activity screen)
	{
		super(screen);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		close();
	}
}
