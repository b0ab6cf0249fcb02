/*
 * Holds the shared close logic for the track-info dialog, used by the OK button here and by
 * cancellation in TrackInfoCancelListener.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK of the track-info dialog (2) of a station screen: closes and removes it, so the next one
 * is built afresh, and resets showingTrackInfo and the scroll offset.
 */
class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Activity screen;

	TrackInfoOkListener(Activity screen)
	{
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		close();
	}

	/**
	 * Declared final so the cancel subclass runs exactly this sequence; the screen must be
	 * Radio79968 or Radio79969.
	 */
	final void close()
	{
		if (screen instanceof Radio79968)
		{
			((Radio79968)screen).showingTrackInfo = false;
			Radio79968.resetTrackInfoScrollY((Radio79968)screen);
		}
		else
		{
			((Radio79969)screen).showingTrackInfo = false;
			Radio79969.resetTrackInfoScrollY((Radio79969)screen);
		}
		// Unlike dismissDialog, removeDialog drops the cached dialog, so the next showDialog(2)
		// creates it again from the current fields.
		screen.removeDialog(2);
	}
}
