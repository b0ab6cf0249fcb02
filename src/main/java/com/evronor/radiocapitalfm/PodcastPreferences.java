/*
 * Reads the preferred playback source from the default shared preferences and turns the stored
 * name back into a PlaybackSource constant.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback preferences.
 */
public class PodcastPreferences {
	static final String PLAYBACK_SOURCE = "playback_source";

	/**
	 * @return the preferred playback source (a PlaybackSource name), STREAM when unset
	 */
	@SuppressWarnings("deprecation")
	public static PlaybackSource getPlaybackSource(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYBACK_SOURCE, PlaybackSource.STREAM.name());
		// The stored string must match a PlaybackSource constant name exactly, or valueOf throws
		// IllegalArgumentException.
		return PlaybackSource.valueOf(name);
	}
}
