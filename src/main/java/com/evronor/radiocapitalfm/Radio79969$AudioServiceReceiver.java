/*
 * Updates the Radio79969 screen from audio-service broadcasts about playback state, seek position,
 * now-playing text and errors. Every broadcast is dropped unless the activity's playlist is the
 * one queued in the service. The receiver reads and writes the activity's package-private fields
 * (audioService, seekBar, statusText) and calls its static helpers. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio79969$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and fields this receiver updates; set once in the constructor.
	 */
	final Radio79969 activity;

	public Radio79969$AudioServiceReceiver(Radio79969 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// The check runs before the action is examined, so position, title and error broadcasts
		// are also ignored while the service is unbound or another playlist is queued.
		if(!activity.isPlaylistActive()) {
			return;
		}

		if("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.evronor.radiocapitalfm.extra.STATE");
			intent.getIntExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
			// constant, and NullPointerException when the STATE extra is missing.
			PlaybackState state = PlaybackState.valueOf(stateString);
			switch(state) {
				case Preparing:
					// Show the current track while the player prepares
					if(activity.audioService != null) {
						Radio79969.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					// Passing true hides the play button and shows pause while the track buffers,
					// because isPlaylistActive() already held above.
					Radio79969.showPlayButtons(activity, true);
					// stopTimeBlink does nothing until currentTimeView has been looked up;
					// otherwise it stops the blinker and leaves the time visible.
					Radio79969.stopTimeBlink(activity);
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio79969.showCurrentTime(activity, "0:00");
				break;
				// Stopped resets the seek bar and time to 0:00, shows the play button and blanks
				// the title.
				case Stopped:
					Radio79969.resetPosition(activity);
					Radio79969.showPlayButtons(activity, false);
					Radio79969.stopTimeBlink(activity);
					// statusText is the last text given to showTrackTitle, so the "no track"
					// placeholder stays on screen while any other title is cleared.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio79969.showTrackTitle(activity, "");
					}
				break;
				case Playing:
					Radio79969.isArtworkEnabled();
					Radio79969.isCurrentTimeEnabled();
					// updateNowPlaying writes the current position and, while playing, schedules
					// positionUpdater one second later.
					activity.updateNowPlaying();
					Radio79969.showPlayButtons(activity, true);
					Radio79969.stopTimeBlink(activity);
				break;
				// Paused shows the play button and starts timeBlinker. The blinking continues
				// until a Preparing, Stopped or Playing broadcast calls stopTimeBlink.
				case Paused:
					Radio79969.showPlayButtons(activity, false);
					Radio79969.startTimeBlink(activity);
				break;
				default:
				break;
			}
			// Redraw the rows for the new state
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if("com.evronor.radiocapitalfm.broadcast.POSITION_CHANGED".equals(action)) {
			// seekBar is found only by resetPosition and is nulled in onStop, so while it is null
			// only the time text follows the position.
			if(activity.seekBar != null) {
				int position = intent.getIntExtra("com.evronor.radiocapitalfm.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				Radio79969.showCurrentTime(activity, Radio79969.formatPosition(position));
			} else {
			    Radio79969.isCurrentTimeEnabled();
			    int position = intent.getIntExtra("com.evronor.radiocapitalfm.extra.SEEK_POSITION", 0);
			    Radio79969.showCurrentTime(activity, Radio79969.formatPosition(position));
			}
		} else if("com.evronor.radiocapitalfm.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio79969.isNowPlayingEnabled();
			String title = intent.getStringExtra("com.evronor.radiocapitalfm.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the "no track" string, and that text is shown
			// even when playback is stopped.
			if(title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else {
				// Ignore the text once stopped, unless "no track" is showing
				if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// When statusText is null the incoming title is still shown; it is blanked
					// only when a different, non-placeholder title is on screen.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
			}
			Radio79969.showTrackTitle(activity, title);
		} else if("com.evronor.radiocapitalfm.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do on track changes
		} else if("com.evronor.radiocapitalfm.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.evronor.radiocapitalfm.extra.ERROR_MESSAGE");
			// A null message is ignored. Otherwise the message replaces the title and statusText,
			// so a later Stopped broadcast blanks it like any title.
			if(message != null) {
				Radio79969.showTrackTitle(activity, message);
			}
		}
	}
}
