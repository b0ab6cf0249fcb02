/*
 * Carries a saved vertical offset to a track-info ScrollView and applies it when the runnable is
 * run.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.widget.ScrollView;

/**
 * Scrolls the track-info view to the station screen's trackInfoScrollY (kept across
 * recreation); posted so it runs after layout.
 */
class ScrollRestoreRunnable implements Runnable
{
	private final ScrollView scrollView;
	private final int scrollY;

	ScrollRestoreRunnable(Activity screen, ScrollView scrollView)
	{
		this.scrollView = scrollView;
		// The offset is read once here, so a later change to trackInfoScrollY does not reach this
		// runnable; a screen that is not Radio79968 must be Radio79969 or the cast fails.
		scrollY = screen instanceof Radio79968 ? ((Radio79968)screen).trackInfoScrollY : ((Radio79969)screen).trackInfoScrollY;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, scrollY);
	}
}
