/*
 * Builds a TrackInfoListener for a stream item and adds no behavior of its own, so stream results
 * go through the same filling and dialog steps.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;

/**
 * The listener of a live stream's task; the stream task already puts its ICY fields in the
 * screens' order, so it is handled like any other item.
 */
class StreamInfoListener extends TrackInfoListener
{
	StreamInfoListener(Activity screen, AudioItem item)
	{
		super(screen, item);
	}
}
