/*
 * Handles the playlist manager's results for the owning activity, which registers it in onStart
 * and unregisters it in onStop. On a loaded or expanded result it takes the list from
 * Radio79968_PlaylistManager's static current-playlist slot and applies the default repeat mode
 * and the activity's playlist mode. It then stores the list in the activity, passes it to the
 * audio service and rebinds the list view. A load that found nothing starts an expansion, and an
 * expanding error only stops the refresh spinner. When the slot holds null, the loaded and
 * expanded branches leave the activity's playlist unchanged.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio79968$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio79968 activity;
	
	public Radio79968$PlaylistManagerReceiver
		(Radio79968 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive
		(Context context,
			Intent intent)
	{
		String action = intent.getAction();
		
		// The loaded path also saves the list and restores the paused blink; the expanded path
		// does neither but always hides the spinner.
		if ("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service takes the loaded playlist unless it is busy with another one.
			boolean handToService = true;
			// Worked out before activity.playlist is replaced, so the service's list is compared
			// with the activity's previous playlist. The result is false with no service, or when
			// the service holds a different list.
			if (activity.audioService == null
		 			|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist))
				handToService = false;
			// Every load resets repeat to OFF through defaultRepeatMode, whatever mode the stored
			// list had; the playlist mode comes from getPlaylistMode.
			RepeatMode repeatMode = Radio79968.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist;
			playlist = Radio79968_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playlistMode);
    			// Handed over through adoptPlaylist first. handToService then hands it over directly
    			// when the service has no list or the same one.
    			Radio79968.adoptPlaylist(activity, activity.playlist);
            	Radio79968.refreshList(activity, activity.getListView());
            	// Writes the list back with the modes just applied, through the manager's SAVE
            	// action.
            	activity.savePlaylist();
            	
            	if (handToService)
            	{
            		activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.notifyPlaylistChanged();
            	}
            	
            	Radio79968.isArtworkEnabled();
            	Radio79968.isCurrentTimeEnabled();
        		activity.updateNowPlaying();
        		
	            // updateNowPlaying doesn't touch the blink, so a service paused on this list gets
	            // its blinking time back here.
	            if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
	            	Radio79968.startTimeBlink(activity);
	            Radio79968.isCacheEnabled();
			}
		}
		else if ("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored list could be used, so a fresh one is built from the bundled resource
			// arrays; expandPlaylist also starts the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean handToService = true;
			if (activity.audioService == null
		 			|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist))
				handToService = false;
			RepeatMode repeatMode = Radio79968.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Same hand-over as the loaded branch. No save is made here because expandPlaylist
			// already asked the manager to save after expanding.
			Playlist playlist = Radio79968_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playlistMode);
    			Radio79968.adoptPlaylist(activity, activity.playlist);
            	Radio79968.refreshList(activity, activity.getListView());
            	
            	if (handToService)
            	{
            		activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.notifyPlaylistChanged();
            	}
            	
            	Radio79968.isCacheEnabled();
			}
			
			// Runs even when the slot was empty, so the spinner started by expandPlaylist is
			// always stopped.
			activity.hideRefreshProgress();
		}
		else if (!"com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.ERROR".equals(action))
		{
            // PLAYLIST_SAVED needs no work and is excluded above. The status names a
            // PlaylistStatus constant, and valueOf throws on any other name.
            String statusMsg = intent.getStringExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.STATUS");
            if (statusMsg != null)
            {
            	PlaylistStatus status;
            	status = PlaylistStatus.valueOf(statusMsg);
            	switch (status)
            	{
            		case ERROR_EXPANDING:
            			activity.hideRefreshProgress();
            			break;
            		default:
            			// Ignore.
            			break;
            	}
            }
		}
	}
}
