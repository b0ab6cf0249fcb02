/*
 * Applies the playlist manager's broadcasts to Radio79969. A loaded or expanded playlist replaces
 * the activity's playlist and gets repeat mode OFF and the current playlist mode. It is then
 * adopted by the audio service and redrawn in the list. A PLAYLIST_NOT_LOADED broadcast calls
 * expandPlaylist, and an ERROR_EXPANDING status hides the refresh spinner. The playlist is not
 * carried in the intent; it is read from Radio79969_PlaylistManager's static current-playlist
 * slot, which expandPlaylist and savePlaylist also write. Only the loaded case saves the playlist
 * back and refreshes now-playing.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio79969$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio79969 activity;

	public Radio79969$PlaylistManagerReceiver(Radio79969 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Starts true and is cleared when the service should not receive the new playlist.
		boolean handToService = true;
		String action = intent.getAction();
		if("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the service only if it was playing this activity's playlist
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
				handToService = false;
			}
			// defaultRepeatMode returns OFF, so any repeat mode carried by the loaded playlist is
			// replaced.
			RepeatMode repeatMode = Radio79969.defaultRepeatMode();
			// This is read before activity.playlist is replaced, so the old playlist's shuffle
			// setting carries over to the loaded one.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio79969_PlaylistManager.getCurrentPlaylist();
			// A null slot means nothing was loaded; the activity then keeps its current playlist
			// and view.
			if(loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// adoptPlaylist may already hand this playlist to the service and copy the
				// service's index and state into it. The handToService step below repeats the
				// hand-over when the flag is set.
				Radio79969.adoptPlaylist(activity, activity.playlist);
				Radio79969.refreshList(activity, activity.getListView());
				// savePlaylist writes the playlist into the manager's static slot and starts a
				// SAVE request, which answers with PLAYLIST_SAVED.
				activity.savePlaylist();
				if(handToService) {
					// audioService is non-null here, because handToService is false whenever it is
					// null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Radio79969.isArtworkEnabled();
				Radio79969.isCurrentTimeEnabled();
				activity.updateNowPlaying();
				// updateNowPlaying does not start blinking, so a paused queued playlist has its
				// time blink restarted here.
				if(activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
					Radio79969.startTimeBlink(activity);
				}
				Radio79969.isCacheEnabled();
			}
		} else if("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Build the initial playlist
			activity.expandPlaylist();
		} else if("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same hand-over rule as for a loaded playlist. The expanded playlist is not saved
			// here; expandPlaylist asks the manager to save after expanding.
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
				handToService = false;
			}
			RepeatMode repeatMode = Radio79969.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager returns the expanded tracks through the same static slot that
			// expandPlaylist filled with an empty playlist.
			Playlist expanded = Radio79969_PlaylistManager.getCurrentPlaylist();
			if(expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio79969.adoptPlaylist(activity, activity.playlist);
				Radio79969.refreshList(activity, activity.getListView());
				if(handToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Radio79969.isCacheEnabled();
			}
			// The spinner is hidden even when the slot was null, so a failed hand-over does not
			// leave it spinning.
			activity.hideRefreshSpinner();
		} else if("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING changes anything; other statuses, and a missing status, are
			// ignored.
			String statusString = intent.getStringExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// Enum.valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
					break;
					default:
					break;
				}
			}
		}
	}
}
