/*
 * Playback service that the screens start with action intents and also bind to for direct calls.
 * onStartCommand maps each action to play, pause, stop, next or previous on the shared Playlist.
 * play prepares MediaPlayer asynchronously, and onPrepared, onCompletion and onError move the
 * state on from there. Every state change goes through setState, which copies the state into the
 * playlist, broadcasts it and, while Playing, runs a position broadcast once a second.
 */
package com.evronor.radiocapitalfm;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a screen's playlist with MediaPlayer, started by the actions that getPlayAction and its
 * siblings name and bound by the screens, and broadcasts its state, track, now-playing text,
 * position and errors with CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String ACTION = "com.evronor.radiocapitalfm.audio.action.";
	private static final String BROADCAST = "com.evronor.radiocapitalfm.broadcast.";
	private static final String EXTRA = "com.evronor.radiocapitalfm.extra.";

	/**
	 * Hands the bound service to the screens' connections.
	 */
	public class AudioBinder extends Binder
	{
		AudioService getService()
		{
			return AudioService.this;
		}
	}

	private final IBinder binder = new AudioBinder();
	private final Handler handler = new Handler();
	/**
	 * Posts itself again 1000 ms later only while Playing. setState removes any pending post on
	 * every change, so at most one chain runs.
	 */
	private final Runnable positionUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			if (state == PlaybackState.Playing)
			{
				Intent intent = broadcastIntent("POSITION_CHANGED");
				intent.putExtra(EXTRA + "SEEK_POSITION", getPosition());
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};
	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Only stored and echoed in STATE_CHANGED, so receivers can tell which player type started
	 * playback.
	 */
	private int playerType;
	private boolean autoStart;
	private boolean alwaysAutoStart;

	@Override
	public void onCreate()
	{
		super.onCreate();
		autoStart = getResources().getBoolean(R.bool.audio_autostart);
		alwaysAutoStart = getResources().getBoolean(R.bool.audio_autostart_always);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or a missing action does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (action != null)
		{
			// When the intent has no PLAYER_TYPE extra, the value from the previous command is
			// kept.
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			// PLAY without TRACK_INDEX plays the current index. With no playlist the default is 0,
			// and play then returns at once.
			if (action.equals(getPlayAction()))
				play(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0));
			else if (action.equals(getPauseAction()))
				pause();
			else if (action.equals(getStopAction()))
				stop();
			else if (action.equals(getNextAction()) && playlist != null && playlist.next(TrackAdvance.MANUAL))
				play(playlist.getCurrentIndex());
			else if (action.equals(getPreviousAction()) && playlist != null)
			{
				// The index that previous leaves is played. If the service is Paused on that same
				// item, play resumes it instead of starting over.
				playlist.previous();
				play(playlist.getCurrentIndex());
			}
		}
		// Not sticky: if the process is killed, the system does not recreate the service on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// The position chain is removed first, so no queued update runs after the player is
		// released.
		handler.removeCallbacks(positionUpdate);
		if (player != null)
			player.release();
		player = null;
		super.onDestroy();
	}

	String getPlayAction() { return ACTION + "PLAY"; }
	String getPauseAction() { return ACTION + "PAUSE"; }
	String getStopAction() { return ACTION + "STOP"; }
	String getNextAction() { return ACTION + "NEXT"; }
	String getPreviousAction() { return ACTION + "PREVIOUS"; }

	Playlist getPlaylist() { return playlist; }
	void setPlaylist(Playlist playlist) { this.playlist = playlist; }
	AudioItem getCurrentItem() { return currentItem; }
	PlaybackState getState() { return state; }

	PlaylistMode getPlaylistMode()
	{
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	/**
	 * The playlist was handed over or changed: it takes the service's repeat mode and state.
	 */
	void notifyPlaylistChanged()
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
			playlist.setState(state);
		}
	}

	void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
	boolean shouldAutoStart() { return autoStart; }
	boolean shouldAlwaysAutoStart() { return autoStart && alwaysAutoStart; }

	/**
	 * True while a track is loaded, whether playing, paused or preparing.
	 */
	boolean hasTrack()
	{
		return currentItem != null && state != PlaybackState.Stopped;
	}

	boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	int getPosition()
	{
		// -1 means there is no position: no player, or the state is Stopped or Preparing.
		return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getCurrentPosition() : -1;
	}

	String getNowPlayingText()
	{
		return currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
	}

	/**
	 * Stops the current track and forgets it.
	 */
	void reset()
	{
		stop();
		currentItem = null;
	}

	private void play(int index)
	{
		if (playlist == null || !playlist.isValidIndex(index))
			return;
		// Playback resumes only when Paused on the same index with the same URI. Every other case
		// loads the track from the start.
		if (state == PlaybackState.Paused && index == playlist.getCurrentIndex() && AudioItem.isSame(currentItem, playlist.getItem(index)))
		{
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		// The player is created once and reused, so the listeners are attached only here.
		if (player == null)
		{
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		// reset returns the player to its idle state, so setDataSource is allowed whatever state
		// it was in.
		player.reset();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The new track and title are announced before loading, so screens update even if the load
		// then fails.
		sendBroadcast(broadcastIntent("TRACK_CHANGED"));
		Intent text = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");
		text.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(text);
		try
		{
			if (currentItem.isAsset())
			{
				String folder = playlist.getFolder();
				// Asset URIs are relative to the playlist's folder when it has one. For example,
				// folder "music" and URI "a.mp3" open "music/a.mp3".
				AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + currentItem.getUri() : currentItem.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			else
				player.setDataSource(currentItem.getUri());
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch (IOException e)
		{
			fail();
		}
		catch (RuntimeException e)
		{
			// Runtime errors from setDataSource or prepareAsync also end in fail, so a bad item
			// reports an error instead of stopping the service.
			fail();
		}
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		// When already Stopped, neither the reset nor a second STATE_CHANGED happens.
		if (player != null && state != PlaybackState.Stopped)
			player.reset();
		if (state != PlaybackState.Stopped)
			setState(PlaybackState.Stopped);
	}

	private void fail()
	{
		// STATE_CHANGED for Stopped goes out before ERROR, and the message names the title of the
		// track that failed.
		player.reset();
		setState(PlaybackState.Stopped);
		Intent intent = broadcastIntent("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, getNowPlayingText()));
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on by the playlist's shuffle and repeat modes, or stops at the end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// AUTOMATIC lets the playlist apply its repeat and shuffle modes. A false result ends
		// playback.
		if (playlist != null && playlist.next(TrackAdvance.AUTOMATIC))
			play(playlist.getCurrentIndex());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void setState(PlaybackState newState)
	{
		// The playlist keeps a copy of the state, which AudioListAdapter reads to mark the playing
		// row.
		state = newState;
		if (playlist != null)
			playlist.setState(newState);
		Intent intent = broadcastIntent("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		intent.putExtra(EXTRA + "CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
		// Any running position chain is cancelled on every change. Only Playing restarts it, which
		// also sends one update at once.
		handler.removeCallbacks(positionUpdate);
		if (newState == PlaybackState.Playing)
			handler.post(positionUpdate);
	}

	private Intent broadcastIntent(String name)
	{
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
