/*
 * Shows a radio station's tracks in a list backed by a Playlist. It drives a separately running
 * AudioService with start-service intents for play, pause, stop, previous and next. The playlist
 * is built straight from resource arrays or, when expandable, loaded or expanded by
 * Radio79969_PlaylistManager, which reports back by broadcast and passes playlists through its
 * static current-playlist slot. onStart binds the audio service and registers three receivers, and
 * onStop saves, unbinds and unregisters them, so broadcast-driven screen updates happen only
 * between those calls. The receivers read and write package-private fields here, such as playlist,
 * audioService, seekBar and statusText.
 */
package com.evronor.radiocapitalfm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Also the click listener for the play, pause and stop buttons wired in onCreate. onClick also
 * handles prev, next, shuffle and repeat IDs, which onCreate does not wire to it.
 */
public class Radio79969 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sPlaylistEnabled = true;

	/**
	 * Shared by all instances; supplies the action-bar navigation for the "list" screen in
	 * onCreate.
	 */
	private static NavigationHelper sNavigationHelper = new NavigationHelper();

	/** Receives PlaylistManager loaded, expanded, saved and error broadcasts */
	private Radio79969$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private InfoLoadTask trackInfoTask;

	/**
	 * Inflated in onCreateDialog for the track-info dialog. onPrepareDialog fills it on each show,
	 * and onSaveInstanceState reads its scroll position from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info description, written to the saved state and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info dialog fields, kept across recreation through the saved state. A null or empty
	 * value hides that field's heading, divider and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/** Track whose info is being fetched for the track-info dialog */
	AudioItem pendingTrackItem;

	/**
	 * Metadata task started by onPrepareDialog for the pending track. It is cancelled in onDestroy
	 * and nulled when an asset cannot be opened.
	 */
	InfoLoadTask trackInfoLoader;

	/** Was the playlist expandable when the activity was last accessed? */
	private boolean playlistExpandable;

	/** Set on a fresh start; cleared once the list has been shown */
	boolean firstLoad;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;

	/** For restoring ListView scroll position */
	private Parcelable listState;

	/** Refresh item on the Options Menu */
	private MenuItem refreshMenuItem;

	/** Set if the refresh spinner was requested before the Refresh menu item existed */
	private boolean refreshPending;

	/** Does the Options Menu need a Refresh item? */
	private boolean needRefreshAction;

	/**
	 * Restored from saved state. When true, onPrepareDialog fills the track-info dialog and
	 * onSaveInstanceState records its scroll position.
	 */
	boolean showingTrackInfo;

	/** Offset added to list positions to get playlist indexes */
	private int listOffset;

	/** Playlist of streams */
	Playlist playlist;

	AudioCacheStore pendingOperation;

	/**
	 * Looked up lazily by resetPosition and nulled in onStop. While it is null, position
	 * broadcasts update only the time text.
	 */
	SeekBar seekBar;

	/** The current-time TextView */
	TextView currentTimeView;

	/** The track-title TextView */
	private TextView trackTitleView;

	/**
	 * Released in onDestroy by clearing both its image and background drawables.
	 */
	private ImageView backgroundView;

	/**
	 * Found in onCreate and again lazily in updatePlayButtons if still null.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/** Text last shown in the track-title view */
	String statusText;

	/** The bound audio-playback service */
	AudioService audioService;

	/** Receives state, position and now-playing updates from the audio service */
	private Radio79969$AudioServiceReceiver audioReceiver;

	boolean hasBackground;

	/** The background audio-caching service */
	AudioCacheService audioCacheService;

	/** Receives the results of setting a ringtone */
	private Radio79969$SetRingtoneReceiver ringtoneReceiver;

	/** This activity's theme ID */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;

	/** Toast reused for short status messages */
	private Toast statusToast = null;

	/** Is the foreground audio-playback service bound? */
	boolean serviceBound = false;

	/** Has binding to the audio service been requested? */
	private boolean serviceBindRequested = false;

	/**
	 * All three start false, so onCreateContextMenu adds no ringtone, notification or alarm
	 * entries and onContextItemSelected ignores groups 1 to 3.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;

	/** Is sharing a track from the list context menu enabled? */
	private boolean shareMenuEnabled = true;

	/** Use a ShareActionProvider instead of a plain "Share" option-menu item? */
	private boolean shareActionEnabled = false;

	boolean albumArtEnabled = false;

	/**
	 * Created with the activity on the main thread. onPrepareDialog posts error runnables to it so
	 * they run after dialog preparation returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioConnection(this);

	private ServiceConnection cacheConnection = new AudioCacheConnection(this);

	/**
	 * Toggles the current-time view while paused; started by startTimeBlink and stopped by
	 * stopTimeBlink.
	 */
	RepeatingTask timeBlinker = new RepeatingTask(new CurrentTimeToggle(this));

	/** Delayed task that updates the current playback time */
	Runnable positionUpdater = new NowPlayingUpdater(this);

	/**
	 * Static wrapper around TimeFormatter, used by the audio receiver for position broadcasts.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (artist, album, year)" with only the non-empty parts, then appends the URI
	 * when showsUri() is true. Without a title the URI alone is used, and without either the text
	 * is empty. The result goes through the listening_to format string, also for a null item.
	 * Example: title "Jazz", artist "Ann", no album, year "1999" gives "Jazz (Ann, 1999)".
	 */
	private String describeTrack(AudioItem item) {
		String audioItemString = "";
		if(item != null) {
			audioItemString = item.getTitle();
			// A null or empty title falls back to the URI; in that branch no artist, album or year
			// details are added.
			if(audioItemString == null || audioItemString.length() <= 0) {
				audioItemString = item.getUri();
				if(audioItemString == null || audioItemString.length() <= 0) {
					audioItemString = "";
				} else {
					audioItemString = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if(hasArtist || hasAlbum || hasYear) {

					audioItemString += " (";
					if(hasArtist) {
						audioItemString += artist;
						if(hasAlbum) {
							audioItemString += ", " + album;
						}
						if(hasYear) {
							audioItemString += ", " + year;
						}
					} else if(hasAlbum) {
						audioItemString += album;
						if(hasYear) {
							audioItemString += ", " + year;
						}
					} else if(hasYear) {
						audioItemString += year;
					}
					audioItemString += ")";
				}

				// The URI is appended only in the titled branch, separated by a space whenever
				// details came before it.
				if(item.showsUri()) {
					if(audioItemString.length() > 0) {
						audioItemString += " ";
					}
					audioItemString += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, audioItemString);
	}

	/** Convenience function for handling context-menu items */
	private void setRingtone(int index, int ringtoneType) {

		// Any storage state other than MEDIA_MOUNTED, including read-only, leads to the
		// no-external-storage message.
		boolean mounted = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
		if(mounted) {
			if(playlist != null) {
				AudioItem item = null;
				if(playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if(item != null) {
					// Live streams are refused; getRingtoneTypeName names the sound type in the
					// message and throws for a type outside the three RingtoneManager constants.
					if(item.getType().isLiveStream()) {
						CharSequence errorMsg = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
					} else {
						// The ringtone type is passed on only when hasTelephony() is true;
						// notification and alarm types always are.
						if(hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// The work runs in SetRingtoneService, which gets the item, the
							// playlist folder and the type; its result broadcast goes to
							// SetRingtoneReceiver.
							Intent setIntent = new Intent(this, SetRingtoneService.class);
							setIntent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_ITEM", item);
							setIntent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setIntent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(setIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			CharSequence errorMsg = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one. It then restores the scroll position saved by saveListPosition. On a fresh start it may
	 * also start the first track. Nothing happens when listView is null.
	 */
	private void refreshListAdapter(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio79969));
			} else {
				AudioListAdapter adapter = (AudioListAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null) {
				// Keys written by saveListPosition. With no saved values, row 0 is placed at
				// offset 0.
				int firstIndex = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstIndex, top);
			}
			// On a fresh start, begin playback of the first track if the service asks for it
			if(firstLoad && playlist != null && audioService != null) {
				// True when the service already queues this same playlist.
				boolean queued = playlist.isSame(audioService.getPlaylist());
				// && binds tighter than ||: this reads shouldAlwaysAutoStart OR (shouldAutoStart AND this
				// playlist not queued).
				if(audioService.shouldAlwaysAutoStart() || audioService.shouldAutoStart() && !queued) {
					// Example: with shouldAlwaysAutoStart false and shouldAutoStart true, track 0
					// starts only if this playlist is not queued yet.
					playTrackAt(0);
				}
				// firstLoad is cleared only here, with both playlist and service present, so the
				// autostart check waits for a later refresh if the service has not connected yet.
				firstLoad = false;
			}
		}
	}

	/**
	 * Static bridge so the playlist receiver can refresh the list adapter.
	 */
	static void refreshList(Radio79969 activity, ListView listView) {
		activity.refreshListAdapter(listView);
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's queued playlist, which may
	 * be the same object. It stores the mode name under PLAYLIST_MODE and shows a toast only for a
	 * non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist queued;
		if(audioService != null) {
			queued = audioService.getPlaylist();
		} else {
			queued = null;
		}
		if(queued != null) {
			queued.setPlaylistMode(mode);
		}
		// The mode goes to a named preferences file, unlike the list position, which uses the
		// activity's own getPreferences file.
		SharedPreferences preferences = getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, stores its name under
	 * REPEAT_MODE and toasts a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	/**
	 * One Toast is reused, so quick repeated toggles replace its text instead of queueing several
	 * toasts; null or empty messages are skipped.
	 */
	private void showStatusToast(String message) {
		if(message != null && message.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Pause is shown and play hidden only when playing is true and this playlist is queued in the
	 * service; in every other case play is shown and pause hidden.
	 */
	private void updatePlayButtons(boolean playing) {

		boolean hasPlaylistActive = playing && isPlaylistActive();

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(hasPlaylistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(hasPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a fixed false; callers do not keep the result.
	 */
	static boolean isArtworkEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the
	 * service's path for that URI exists; each call checks the disk.
	 */
	static boolean isCached(Radio79969 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service with auto-start off,
	 * and sends a play intent carrying TRACK_INDEX. Without a bound service, only the index
	 * changes.
	 */
	private void playTrackAt(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the list adapter, so the adapter must be set before this is called.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoStart(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.evronor.radiocapitalfm.extra.TRACK_INDEX", index);
				startService(playIntent);

				// updateNowPlaying writes the title only while this reference is null, so clearing
				// it lets the new track's now-playing text appear.
				trackTitleView = null;

				// An unbound activity binds with the same play intent, so the connection follows;
				// once bound, the screen is refreshed at once.
				if(!serviceBound) {
					serviceBindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/** Hands the given playlist to the audio service, keeping its current track and state */
	static void adoptPlaylist(Radio79969 activity, Playlist newPlaylist) {
		// Does nothing when the service is unbound or newPlaylist is null.
		if(activity.audioService != null && newPlaylist != null) {
			Playlist queued = activity.audioService.getPlaylist();
			if(queued != null) {
				Playlist.prepareComparison();
				// When the queued playlist has the same content as the activity's, only the
				// service's state is copied across below.
				if(!queued.contentEquals(activity.playlist)) {
					// A queued playlist with different content that is not the same playlist is
					// left alone, so another list's playback is not replaced.
					if(!queued.isSame(newPlaylist)) {
						return;
					}
					// Keeps the queued index if it still points at the service's current item;
					// otherwise it looks the item up in newPlaylist, first as an item and then by
					// URI. Example: if the playing item moved from position 2 to 5, index becomes
					// 5.
					int index = queued.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(queued.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem current = activity.audioService.getCurrentItem();
						if(current != null) {
							index = newPlaylist.indexOf(current);
							if(index == -1) {
								index = newPlaylist.indexOf(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index, such as -1 when the item was not found, leaves
					// newPlaylist's own current index unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied into newPlaylist whenever the service
				// holds any playlist.
				newPlaylist.setState(activity.audioService.getState());
			}
			// Reached in every case except the early return above, including when the service held
			// no playlist.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	static void showPlayButtons(Radio79969 activity, boolean playing) {
		activity.updatePlayButtons(playing);
	}

	/**
	 * Looks the view up lazily; the text is dropped if the layout has no time view.
	 */
	private void setCurrentTime(String text) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Returns a fixed true; callers do not keep the result.
	 */
	static boolean isCurrentTimeEnabled() {
		return true;
	}

	/** Names the ringtone type for error messages */
	private String getRingtoneTypeName(int ringtoneType) {

		String ringtoneTypeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName  = getString(R.string.ringtone);
				break;
			default:
				// Only the alarm, notification and ringtone constants are accepted.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * statusText is recorded even when no title view is found, so the receivers' "no track"
	 * comparisons see the latest text.
	 */
	private void setTrackTitle(String title) {

		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Returns a fixed true; the audio receiver does not keep the result.
	 */
	static boolean isNowPlayingEnabled() {
		return true;
	}

	/**
	 * Static setters used by receivers and listeners. Each returns the value it stored.
	 */
	static AudioItem clearPendingTrackItem(Radio79969 activity) {
		activity.pendingTrackItem = null;
		return null;
	}

	/**
	 * Returns a fixed false; every caller shown ignores the result.
	 */
	static boolean isCacheEnabled() {
		return false;
	}

	static int resetTrackInfoScrollY(Radio79969 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Repeat mode given to each playlist the playlist receiver loads or expands.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static InfoLoadTask clearTrackInfoLoader(Radio79969 activity) {
		activity.trackInfoLoader = null;
		return null;
	}

	/**
	 * Builds an empty playlist with this screen's folder, modes and owner, places it in the
	 * manager's static slot and starts an EXPAND request. The request carries the track resource
	 * arrays, the file name and a save-after-expanding flag. The result arrives as
	 * PLAYLIST_EXPANDED, or as ERROR with an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {

		Intent expand = new Intent("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio79969_PlaylistManager.class);
		Playlist emptyPlaylist = new PlaylistExpander(this)
		.setFolder("Radio79969/radio_playlist_408761_389039_79969")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if(emptyPlaylist != null) {
			// The playlist travels through this static slot rather than the intent; the receiver
			// reads the same slot when expansion finishes.
			Radio79969_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILES_RES_ID", R.array.Radio79969_track_files);
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio79969_track_titles);
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio79969_track_descriptions);
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio79969_track_types);
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79969_playlist.json");
			expand.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			// If the options menu does not exist yet, showRefreshSpinner only sets refreshPending
			// so the menu shows the spinner later.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// When the empty playlist cannot be built, the list is redrawn with whatever playlist
			// is already held.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist first, then from the bound service, and falls
	 * back to SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;

		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for refreshListAdapter, plus the
	 * playlist's state and current index.
	 */
	private void saveListPosition() {

		int firstIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// getTop is negative when the row is partly scrolled off. Example: row 7 shifted up by 20
		// pixels stores listIndex 7 and listTop -20.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", firstIndex);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Static bridge used by both receivers to set the title and statusText.
	 */
	static void showTrackTitle(Radio79969 activity, String title) {
		activity.setTrackTitle(title);
	}

	static void showCurrentTime(Radio79969 activity, String text) {
		activity.setCurrentTime(text);
	}

	/**
	 * True only when the service is bound, this activity has a playlist and isSame matches it
	 * against the service's queued playlist.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
	}

	/**
	 * Does nothing until currentTimeView has been looked up. Otherwise it stops blinking and makes
	 * the time visible in case the toggle left it hidden.
	 */
	static void stopTimeBlink(Radio79969 activity) {
		if(activity.timeBlinker != null && activity.currentTimeView != null) {
			activity.timeBlinker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** True unless the device reports that it has no phone radio */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
		// false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses share text in this order: the service's now-playing text plus the URI, then a
	 * description of the playlist's selected track, then "listening to" the station name. The
	 * result is wrapped in a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {

		String shareText = "";

		if (audioService != null && audioService.hasTrack()) {

			// Share what's playing in the Now-Playing bar
			String nowPlaying = audioService.getNowPlayingText();
			// The "no track" placeholder is never shared as a title.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {

			// Share the last selected track
			shareText = describeTrack(playlist.getCurrentItem());
		}

		// Example: with the service idle and no selected track, the text is listening_to applied
		// to the station name for themeId.
		if (shareText.length() == 0) {
			String appLabel = ActionBarHelper.getStationName(Radio79969.this, themeId);
			shareText = getString(R.string.listening_to, appLabel);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Swaps in the indeterminate-progress action view when the Refresh item exists. Otherwise it
	 * sets refreshPending so onCreateOptionsMenu applies the spinner later.
	 */
	private void showRefreshSpinner() {

		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Finds the seek bar lazily, moves it to 0 and shows "0:00"; used for the Stopped state.
	 */
	static void resetPosition(Radio79969 activity) {
		if(activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if(activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/** Stop the spinner from animating indefinitely */
	final void hideRefreshSpinner() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing refreshPending keeps a later onCreateOptionsMenu from starting the spinner
		// again.
		refreshPending = false;
	}

	/** Update the title, current time and buttons from the audio service */
	final void updateNowPlaying() {

		// Does nothing unless this playlist is the one queued in the service.
		if(audioService != null && isPlaylistActive()) {
			if(audioService.hasTrack()) {
				// The title is written only when the view reference was cleared by playTrackAt or
				// onStop, so broadcast titles are not overwritten on each refresh.
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTime = audioService.getPosition();
				// -1 from the service means no position, which shows as "0:00".
				if(currentTime != -1) {
					setCurrentTime(TimeFormatter.format(currentTime));
				} else {
					setCurrentTime("0:00");
				}
				if(audioService.isPlaying() && currentTimeView != null) {
					// positionUpdater is scheduled one second later only while playing and once
					// the time view exists.
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Puts this playlist in the manager's static slot and starts a SAVE request for the same file
	 * that loading uses.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.action.SAVE", null,
				this, Radio79969_PlaylistManager.class);
		save.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79969_playlist.json");
		Radio79969_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Static bridge used by the receivers when playback pauses.
	 */
	static void startTimeBlink(Radio79969 activity) {
		if(activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	/**
	 * Static bridge that starts the first list row.
	 */
	static void playFirstTrack(Radio79969 activity) {
		activity.playTrackAt(0);
	}

	/**
	 * Static setter that clears firstLoad and returns the stored false.
	 */
	static boolean clearFirstLoad(Radio79969 activity) {
		activity.firstLoad = false;
		return false;
	}

	/**
	 * Static setter that clears pendingOperation and returns the stored null.
	 */
	static AudioCacheStore clearPendingOperation(Radio79969 activity) {
		activity.pendingOperation = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleTracker is told before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop always go to the service. Prev and next go to the service only while
	 * this playlist is queued, and otherwise only move the list selection. Shuffle toggles the
	 * playlist mode, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {

		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service even when another one is queued, so
					// playback switches to this list.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent replay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					if(playlist != null) {
						// The current index is sent as the playlist reports it, and 0 is sent when
						// there is no playlist.
						replay.putExtra("com.evronor.radiocapitalfm.extra.TRACK_INDEX", playlist.getCurrentIndex());
					} else {
						replay.putExtra("com.evronor.radiocapitalfm.extra.TRACK_INDEX", 0);
					}
					replay.putExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 3);
					startService(replay);
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				// When this playlist is not queued, previous and next move the selection locally
				// and redraw the rows without touching playback.
				if(isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					// Not queued in the service, so only move the selection in the list
					if(playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.next) {
				if(isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if(playlist != null) {
						playlist.next(TrackAdvance.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Example: in SEQUENTIAL mode a tap switches to SHUFFLE and shows the shuffle-on
				// toast.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF. Example: from ONE_TRACK the next
				// tap selects ALL_TRACKS.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
					default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item's ID is the row position and its group picks the action. Handled groups return
	 * true; an ID of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;
		int index = item.getItemId();
		if(index != -1) {
			// Menu item IDs are list positions; add the list offset
			index += listOffset;

			// Example: row 3 with a listOffset of 2 acts on playlist index 5.
			switch(item.getGroupId()) {
				// Groups 1 to 3 act only when the matching menu flag is true.
				case 1: // set as ringtone
					if(ringtoneMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // set as notification sound
					if(notificationMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm sound
					if(alarmMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					if(shareMenuEnabled) {
						// The shared text comes from describeTrack for the chosen row, with the
						// station name used when that text is empty.
						Intent shareIntent = null;
						if(playlist != null) {
							AudioItem chosen = playlist.getItem(index);
							if(chosen != null) {
								String details = describeTrack(chosen);
								String status = details;
								if(details.length() == 0) {
									status = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, status);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Stores the track and shows the progress dialog; onPrepareDialog then starts the
				// matching metadata loader.
				case 6: // track info
					if(playlist != null) {
						AudioItem track = playlist.getItem(index);
						if(track != null) {
							track.getType().isLiveStream();
							pendingTrackItem = track;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Only cacheable, non-live tracks are downloaded. A bound cache service is called
				// directly; otherwise a DOWNLOAD intent starts it, with autoplay set.
				case 11: // download and play
					if(playlist != null) {
						AudioItem track = playlist.getItem(index);
						if(track != null && track.isCacheable() && !track.getType().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
							    Intent download = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							    download.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", track.getUri());
							    download.putExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", true);
							    startService(download);
							}
						}
					}
					break;
				// Same as group 11 with autoplay off.
				case 12: // download only
				    if(playlist != null) {
				        AudioItem track = playlist.getItem(index);
				        if(track != null && track.isCacheable() && !track.getType().isLiveStream()) {
				            if(audioCacheService != null) {
				                audioCacheService.download(track.getUri(), false, false);
				            } else {
				                Intent download = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				                download.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", track.getUri());
				                download.putExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", false);
				                startService(download);
				            }
				        }
				    }
					break;
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13: // cancel download
				    if(playlist != null && audioCacheService != null) {
				        AudioItem track = playlist.getItem(index);
				        if(track != null) {
				            audioCacheService.cancelDownload(track.getUri());
				        }
				    }
				    break;
				// Groups 14 and 15 both play the chosen row.
				case 14:
					playTrackAt(index);
					break;
				case 15:
					playTrackAt(index);
					break;
				// Pause and stop act only when this playlist is queued and the chosen row is its
				// current track.
				case 16: // pause from context menu
					if(audioService != null && playlist != null) {
						boolean thisQueued = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(index);
						if(thisQueued) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoStart(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17: // stop from context menu
					if(audioService != null && playlist != null) {
						boolean thisQueued = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(index);
						if(thisQueued) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoStart(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				// When the chosen row is the queued current track, the service is reset before its
				// cache progress is zeroed. Otherwise only the progress is zeroed. The rows are
				// redrawn only when something changed, which needs the cache service unless the
				// row was playing.
				case 18: // remove from cache
					boolean shouldNotify = false;
					if(audioService != null && playlist != null) {
						boolean thisQueued = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(index);
						if(thisQueued) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoStart(false);
							audioService.reset();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getCacheKey(index), 0);
							}
							shouldNotify = true;
						} else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getCacheKey(index), 0);
							shouldNotify = true;
						}
					}
					if(shouldNotify) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes through the bound cache service, or through a DELETE intent that starts
				// it.
				case 19: // delete cached file
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if(track != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteCache(track.getUri());
                            } else {
                                Intent remove = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                remove.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", track.getUri());
                                startService(remove);
                            }
                        }
                    }
					break;

				default:
					// Returning here skips setting handled, so unknown groups get the superclass
					// result.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the controls, action bar and list, restores saved state, and then obtains the
		// playlist. When the playlist is expandable it is requested from the manager; otherwise it
		// is built straight from resource arrays.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub filled with the radio_controls layout.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own root ID instead of replacing it.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if(controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if(trackTitle != null) {
					// Color.parseColor throws IllegalArgumentException for an unknown colour; the
					// default text colour is then kept.
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}
		// Only play, pause and stop are given this activity as click listener here.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// -1 marks an unresolved theme; it is resolved once per instance.
		if(themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sNavigationHelper.getNavigation(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			// ARGB colour with alpha 0x7F, so the frosting is about half transparent.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// wantTrackInfo is true when a track-info request or dialog was open before recreation,
		// and it sets the load's maximum age to 0 below.
		boolean wantTrackInfo = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			wantTrackInfo = pendingTrackItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may auto-play the first track in refreshListAdapter.
		firstLoad = savedInstanceState == null;

		// While the manager is already loading, no new request is sent; its result reaches the
		// receiver registered in onStart.
		boolean loading = Radio79969_PlaylistManager.isLoading(this);
		if(!loading) {
			// Expandable playlists are loaded asynchronously from the saved file; others are built
			// at once from the resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio79969_track_types, R.array.Radio79969_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;

				// Reload the saved playlist unless it is older than a day; always reload while track info is pending
				long maxAge = wantTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
				// A load that fails sends PLAYLIST_NOT_LOADED, and the receiver then calls
				// expandPlaylist.
				Intent loadPlaylist = new Intent("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.action.LOAD", null, this, Radio79969_PlaylistManager.class);
				loadPlaylist.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79969_playlist.json");
				loadPlaylist.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadPlaylist);
			} else {
				// playlist is still null at this point, so getPlaylistMode takes the service's
				// mode if one is set and SEQUENTIAL otherwise.
				playlist = new PlaylistExpander(this)
				.setFolder("Radio79969/radio_playlist_408761_389039_79969")
				.setTracks(this, R.array.Radio79969_track_files, R.array.Radio79969_track_titles, R.array.Radio79969_track_descriptions, R.array.Radio79969_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

				refreshListAdapter(listView);
			}
		} else {
			// On recreation these flags come from the saved state, so they are recomputed only on
			// a fresh start.
			if(savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio79969_track_types, R.array.Radio79969_track_files);
			}
			if(Radio79969_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		AppInitializer.init(this);

		// getDefaultDisplay may return null, in which case rotation stays -1.
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Each item's ID is the list position and its group is the action; onContextItemSelected adds
	 * listOffset back. Nothing is added when the index is not a track. The ringtone item also
	 * needs hasTelephony().
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

		super.onCreateContextMenu(menu, view, info);

		AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo)info;

		// Menu items store the row position, and onContextItemSelected adds listOffset again.
		int index = contextInfo.position + listOffset;
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6 matches the track-info case in onContextItemSelected.
				menu.add(6, contextInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs hasTelephony(), but the notification and alarm entries
			// do not.
			if(ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, contextInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationMenuEnabled) {
				menu.add(2, contextInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmMenuEnabled) {
				menu.add(3, contextInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareMenuEnabled) {
				menu.add(4, contextInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the exit dialog, DIALOG_TRACK_INFO shows the fetched metadata and
	 * DIALOG_GETTING_TRACK_INFO is the progress dialog. The activity creates each once;
	 * onPrepareDialog refreshes its contents on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch(id) {
			case 0:
				dialog = DialogFactory.createExitDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
				.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share intent is built once, when the menu is created, so it reflects the playback
		// state at that moment.
		if(shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// A Refresh item kept before showRefreshSpinner was called gets its spinner now through
		// refreshPending.
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the metadata loader and drops references to the service, the pending track and the
	 * background view's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if(trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if(backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long rowID) {

		int index = listOffset + position;
		// A negative index, which only a negative listOffset could give, is not played.
		if(index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, rowID);
	}

	/**
	 * Shuffle items leave handled false and so also reach ActionBarHelper and the superclass.
	 * Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.stop:
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
			break;
			case R.id.refresh:
				// The list position is saved first so refreshListAdapter restores it after the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
			break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
			break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// Only shows the "no current track" toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		if(!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {

		LifecycleTracker.onPause(this);
		super.onPause();

		// The scroll position and playlist state are stored on every pause.
		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * For the track-info dialog each field's heading, divider and text are shown or hidden by
	 * whether the value is non-empty. For the progress dialog a loader is started: StreamInfoTask
	 * for live streams, AssetInfoTask for assets and UriInfoTask for other tracks.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			// Nothing is filled unless showingTrackInfo is set and the dialog view exists.
			if(showingTrackInfo && trackInfoView != null) {

				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the current call returns,
						// once the description text is set.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem track = pendingTrackItem;
			if(track != null) {
				// Live streams are queried by URI with StreamInfoTask, and other tracks use
				// TrackInfoListener with an asset or URI loader.
				if(track.getType().isLiveStream()) {
					pendingTrackItem = track;
					StreamInfoListener streamListener = new StreamInfoListener(this, track);
					StreamInfoTask streamLoader = new StreamInfoTask(streamListener);
					trackInfoLoader = streamLoader;
					streamLoader.execute(new String[] { track.getUri() });
				} else {
					pendingTrackItem = track;
					TrackInfoListener listener = new TrackInfoListener(this, track);
					if (track.isAsset()) {
						AssetInfoTask assetLoader = new AssetInfoTask(listener);
						trackInfoLoader = assetLoader;
						try {
							String path = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder F and URI "a.mp3" open the asset "F/a.mp3"; a null
							// or empty folder uses the URI alone.
							if(folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							// openFd throws IOException when the asset is missing or cannot be
							// opened as a file descriptor.
							assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoLoader = null;
							pendingTrackItem = null;
							if(uiHandler != null) {
								// The loader and pending track are cleared, and the error runnable
								// is posted so it runs after the dialog finishes preparing.
								uiHandler.post(new TrackInfoErrorRunnable(this, track));
							}
						}
					} else {
						UriInfoTask uriLoader = new UriInfoTask(listener);
						trackInfoLoader = uriLoader;
						uriLoader.execute(new String[] { track.getUri() });
					}
				}
			} else {
				if(uiHandler != null) {
					// With no pending track, for example when the dialog is re-shown after
					// recreation, a runnable reporting missing info is posted.
					uiHandler.post(new MissingTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * LifecycleTracker.onRestart is called only for expandable playlists.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	/**
	 * listState is held until onResume applies it to the list.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {

		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
	}

	/**
	 * The restored scroll state is applied once and then cleared, so later resumes keep the live
	 * position.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the track-info request and dialog fields, and the refresh and title
	 * flags under the keys onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		if(pendingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// earlier value is not written.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		bundle.putBoolean("StartProgressWhenActionReady", refreshPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once, registers the three receivers if they are not registered yet,
	 * and refreshes the now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getPlaybackSource(this);

		// serviceBindRequested stops a second bindService call while a bind is outstanding; onStop
		// clears both flags after unbinding.
		if(!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent playIntent = new Intent("com.evronor.radiocapitalfm.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 3);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, so repeated onStart
		// calls do not register it twice.
		if(audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.evronor.radiocapitalfm.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.evronor.radiocapitalfm.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.evronor.radiocapitalfm.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.evronor.radiocapitalfm.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio79969$AudioServiceReceiver(this);
			if(audioReceiver != null) {
				this.registerReceiver(audioReceiver, audioFilter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.evronor.radiocapitalfm.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio79969$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio79969$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Does nothing until the service connection has set audioService.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless a save is running, cancels trackInfoTask, unbinds the
	 * service and unregisters the three receivers. It also drops cached views and hides the
	 * spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// isSaving prevents a second SAVE request while one is still running.
		if(playlistExpandable && !Radio79969_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are cleared so the next start looks them up again and updateNowPlaying
		// rewrites the title.
		trackTitleView = null;
		seekBar = null;
		// Also clears refreshPending, so a spinner request does not outlive this stop.
		hideRefreshSpinner();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if(audioService != null) {
		}
	}

	/**
	 * Dialog IDs used by showDialog, onCreateDialog and onPrepareDialog; dialog 0 is the exit
	 * dialog.
	 */
	final private static int DIALOG_GETTING_TRACK_INFO = 3;
	final private static int DIALOG_TRACK_INFO = 2;
}
