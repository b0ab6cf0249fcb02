/*
 * Flips the visibility of the time_current view each time it runs, so posting it repeatedly makes
 * the text blink.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.view.View;

/**
 * Blinks a screen's current-time text while playback is paused: each run shows or hides it.
 */
public class CurrentTimeToggle implements Runnable
{
	private final Activity activity;

	public CurrentTimeToggle(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		View time = activity.findViewById(R.id.time_current);
		// A screen without that view is skipped instead of throwing.
		if (time != null)
			time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}
}
