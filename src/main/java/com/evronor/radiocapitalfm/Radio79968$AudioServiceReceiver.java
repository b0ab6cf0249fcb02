/*
 * Turns the audio service's playback broadcasts into updates of the owning activity's player
 * controls, list and title. The activity registers it in onStart and unregisters it in onStop. A
 * broadcast changes nothing unless isPlaylistActive reports that the service holds the activity's
 * own playlist. After that, the action picks one branch. State changes redraw the title,
 * play/pause buttons, time blink and seek bar and then the list rows. Position changes move the
 * seek bar and time text, text changes set the title, and errors show their message as the title.
 * All screen work goes through the activity's static helpers and its audioService, seekBar and
 * statusText fields.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio79968$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose fields and helpers every branch reads and updates, fixed at construction.
	 */
	final Radio79968 activity;

	public Radio79968$AudioServiceReceiver(Radio79968 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // When the service holds another playlist, or no service is attached, the broadcast is
        // dropped and the screen keeps its current state.
        if (activity.isPlaylistActive())
        {
	        if ("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED".equals(action))
	        {
	        	// PlaybackState.valueOf throws if this extra is missing (null) or is not a
	        	// constant name, so a STATE_CHANGED sender has to include a valid state.
	        	String state = intent.getStringExtra("com.evronor.radiocapitalfm.extra.STATE");
	        	intent.getIntExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 0);
	        	switch (PlaybackState.valueOf(state))
	        	{
	        		// The buttons are set to their playing layout, which shows pause, and the seek
	        		// bar and time start from zero for the track being prepared.
	        		case Preparing:
	        			if (activity.audioService != null)
	        				Radio79968.showTrackTitle(activity, activity.audioService.getNowPlayingText());
	        			Radio79968.showPlayButtons(activity, true);
	        			Radio79968.stopTimeBlink(activity);
	        			if (activity.seekBar != null)
	        				activity.seekBar.setProgress(0);
	        			Radio79968.showCurrentTime(activity, "0:00");
	        			break;
		        	case Stopped:
		        		Radio79968.resetPosition(activity);
		        		Radio79968.showPlayButtons(activity, false);
		        		Radio79968.stopTimeBlink(activity);
	        			// The title is cleared unless it already shows the no-track placeholder,
	        			// so a stop keeps that placeholder instead of blanking it.
	        			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							Radio79968.showTrackTitle(activity, "");
		        		break;
	        		case Playing:
	        			Radio79968.isArtworkEnabled();
	        			Radio79968.isCurrentTimeEnabled();
	        			// updateNowPlaying refreshes the time text and, while the service plays,
	        			// schedules the one-second progress updater.
	        			activity.updateNowPlaying();
	        			Radio79968.showPlayButtons(activity, true);
	        			Radio79968.stopTimeBlink(activity);
	        			break;
	        		case Paused:
	        			Radio79968.showPlayButtons(activity, false);
	        			Radio79968.startTimeBlink(activity);
	        			break;
		        	default:
		        		break;
		        }
	            // Runs after every state branch, so the list rows are redrawn whatever the new
	            // state is.
	            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
    			if (listAdapter != null)
    				listAdapter.notifyDataSetChanged();
	        }
	        else if ("com.evronor.radiocapitalfm.broadcast.POSITION_CHANGED".equals(action))
	        {
				// Without a seek bar only the time text follows the position; the formatted text
				// is the same in both branches.
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.evronor.radiocapitalfm.extra.SEEK_POSITION", 0);
	        		activity.seekBar.setProgress(seekPosition);
	        		Radio79968.showCurrentTime(activity, Radio79968.formatPosition(seekPosition));
				}
	        	else
	        	{
	        		Radio79968.isCurrentTimeEnabled();
					int seekPosition = intent.getIntExtra("com.evronor.radiocapitalfm.extra.SEEK_POSITION", 0);
	        		Radio79968.showCurrentTime(activity, Radio79968.formatPosition(seekPosition));
	        	}
	        }
	        else if ("com.evronor.radiocapitalfm.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	Radio79968.isNowPlayingEnabled();
	        	String nowPlayingText = intent.getStringExtra("com.evronor.radiocapitalfm.extra.NOW_PLAYING_TEXT");
	            // A missing or empty text shows the no-track string. A real text is blanked while
	            // the service is stopped and the title isn't that placeholder, the same rule the
	            // Stopped branch keeps.
	            if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
	            	if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
	            else
	            	nowPlayingText = activity.getString(R.string.no_track);
	            Radio79968.showTrackTitle(activity, nowPlayingText);
	        }
	        else if (!"com.evronor.radiocapitalfm.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.evronor.radiocapitalfm.broadcast.ERROR".equals(action))
	        {
	            // TRACK_CHANGED matches no branch, so only ERROR gets here; a missing message
	            // leaves the title as it was.
	            String errorMessage = intent.getStringExtra("com.evronor.radiocapitalfm.extra.ERROR_MESSAGE");
	            if (errorMessage != null)
	            	Radio79968.showTrackTitle(activity, errorMessage);
	        }
        }
    }
}
