/*
 * A list screen for one radio station's playlist, with play, pause and stop controls, a
 * now-playing title and time, per-track context actions and a track info dialog. In onCreate the
 * playlist is either built straight from bundled resource arrays or, when it is expandable,
 * requested from Radio79968_PlaylistManager as a saved file. The three receivers registered in
 * onStart feed playlist and playback broadcasts back through the package-level static helpers.
 * Playback is driven by intents to the bound AudioService. The activity binds in onStart and
 * unbinds and unregisters in onStop. Most screen updates are gated by isPlaylistActive, which
 * needs the activity's playlist and the service's playlist to be the same list.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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

public class Radio79968 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean firstRun = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it for the "list"
	 * navigation entry of the action bar.
	 */
	private static NavigationHelper navigationHelper = new NavigationHelper();
	private Radio79968$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop if set.
	 */
	private InfoLoadTask backgroundTask;

	/**
	 * Inflated by onCreateDialog(2) and filled by onPrepareDialog. onSaveInstanceState reads its
	 * scroll view while the dialog is showing.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState captures it and onCreate reads
	 * it back, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * These six texts are saved and restored across recreation. In onPrepareDialog a null or empty
	 * value hides its heading, line and text; a missing title shows the no-title string instead.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3) and saved under
	 * "GettingTrackInfo", and onCreate treats its presence as track info still pending.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info task, started in onPrepareDialog(3) and cancelled in onDestroy.
	 */
	InfoLoadTask infoLoadTask;

	/**
	 * True when the playlist comes through the manager rather than straight from resources; onStop
	 * then saves it and onRestart reports the restart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh create, with no saved state. bindListAdapter uses it for a one-time
	 * auto-start and clears it only once both a playlist and a service are present.
	 */
	boolean firstLoad;
	private boolean retainingInstance;
	/**
	 * List view state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
	 * which applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item; it stays null until the options menu is built, or when needRefreshAction
	 * drops the item.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the menu existed. onCreateOptionsMenu replays it,
	 * and it is saved across recreation.
	 */
	private boolean refreshProgressPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indexes. Nothing in this class assigns
	 * it, so it stays 0 and the two coincide.
	 */
	private int listOffset;

	/**
	 * The list this screen shows. The playlist receiver replaces it, and it is compared with the
	 * service's list through isSame.
	 */
	Playlist playlist;

	AudioCacheStore activeTask;
	/**
	 * Looked up lazily by resetPosition and cleared in onStop; every user checks it for null.
	 */
	SeekBar seekBar;
	
	/**
	 * Found lazily by setTimeText; stopTimeBlink does nothing until the view has been found.
	 */
	TextView timeCurrentView;
	/**
	 * Nulled by playTrack and onStop. While it is null, updateNowPlaying rewrites the title, and
	 * the lookup in setTrackTitle fills it again.
	 */
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with the no-track string, and it is saved as "StatusText".
	 */
	String statusText;
	
	/**
	 * Cleared in onDestroy; every direct use checks it for null first, or relies on
	 * isPlaylistActive having done so.
	 */
	AudioService audioService;

	private Radio79968$AudioServiceReceiver audioServiceReceiver;

	boolean bound;
	/**
	 * When null, the cache actions fall back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;

	private Radio79968$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not yet looked up; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackSource preferredSource = PlaybackSource.STREAM;
	/**
	 * A single Toast is reused, so quick mode changes replace the shown text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;
	/**
	 * bindRequested keeps onStart and playTrack from binding again while a bind is pending. onStop
	 * resets both flags, but only after an actual unbind.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate the context menu entries and the matching actions. They keep their initial
	 * values in this class, so only share is offered, and the share menu item is removed from the
	 * options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean actionBarReady = false;
	/**
	 * Created on the activity's thread; the track info error runnables are posted through it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Connection objects reused for every bind and unbind of the two services.
	 */
	private ServiceConnection audioConnection = new AudioConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	/**
	 * startTimeBlink starts the blinker and stopTimeBlink stops it.
	 */
	RepeatingTask timeBlinker = new RepeatingTask(new CurrentTimeToggle(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressRunnable = new NowPlayingUpdater(this);

	// Accessors used by the receivers and helper classes of this activity.
	static String formatPosition(int position)
	{
		// Used by the audio receiver to turn a seek position into the time text.
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (album, artist, genre)", listing only the non-empty parts, and adds " uri"
	 * when the item shows its URI. For example, title "Song" with artist "Band", genre "Rock" and
	 * no album gives "Song (Band, Rock)". With no title only the URI is used, and a null item
	 * gives empty text. The result always passes through the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		StringBuilder text = new StringBuilder();
		
		if (item != null)
		{
			String value = item.getTitle();
			if (value != null && value.length() > 0)
			{
				text.append(value);
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getGenre();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				if (hasAlbum || hasArtist || hasGenre)
				{
					text.append(" (");
					if (hasAlbum)
					{
						text.append(album);
						
						if (hasArtist)
							text.append(", ").append(artist);
						if (hasGenre)
							text.append(", ").append(genre);
					}
					else if (hasArtist)
					{
						text.append(artist);
						
						if (hasGenre)
							text.append(", ").append(genre);
					}
					else if (hasGenre)
						text.append(genre);
					text.append(")");
				}
				
				if (item.showsUri())
				{
					if (text.length() > 0)
						text.append(" ");
					text.append(item.getUri());
				}
			}
			else
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					text.append(item.getUri());
				}
			}
		}
		
		return getString(R.string.listening_to, text.toString());
	}
      
	private void setAsSound(int position, int ringtoneType)
	{
		// The checks run in order: storage mounted, playlist present, index valid, item found, not
		// a live stream, and telephony present for ringtones. Each failure shows its own toast,
		// and getSoundTypeLabel throws for any type other than the three ringtone kinds.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			AudioItem item = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
		    		if (item.getType().isLiveStream())
		    		{
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		    		}
		    		else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
		    		{
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
					else
					{
						// The service gets the item, the playlist's folder and the ringtone type;
						// its result is broadcast to the ringtone receiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else // item == null
				{
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else // playlist == null
			{
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else // no external storage
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The adapter is created once; later calls only swap in the current playlist, so the cast
	 * below holds.
	 */
	private void bindListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new AudioListAdapter(this, 
        											playlist, 
        											R.layout.audio_list_row_radio79968));
			}
			else
			{
				AudioListAdapter listAdapter = (AudioListAdapter)getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}

			// Restore scroll position
			
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // The index and pixel offset come from saveListPosition and default to the top of the
            // list.
            if (prefs != null)
            {
    			int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
            	getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (firstLoad && playlist != null && audioService != null)
            {
            	boolean isCurrentPlaylist = playlist.isSame(audioService.getPlaylist());
            	
            	// Starts track 0 when the service always auto-starts, or when it auto-starts and
            	// this playlist isn't the one it holds. For example, with auto-start set and the
            	// same list already in the service, nothing plays.
            	if (audioService.shouldAlwaysAutoStart() || (audioService.shouldAutoStart() && !isCurrentPlaylist))
            	{
            		playTrack(0);
            	}
            	firstLoad = false;
            }	
		}
	}

	static void refreshList(Radio79968 activity, ListView listView)
	{
		activity.bindListAdapter(listView);
	}

	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		// Applied to both lists, which may be the same object, then stored under PLAYLIST_MODE in
		// the shared "AudioActivity" preferences. A null message, as the options menu passes,
		// shows no toast.
		if (playlist != null)
   			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
   			servicePlaylist.setPlaylistMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", Context.MODE_PRIVATE);
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null)
	    	{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
	    	}
	    }
	    
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	private void setRepeatMode(RepeatMode mode, String msg)
	{
		// The service's mode is set through the service itself rather than through its playlist,
		// then stored under REPEAT_MODE.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
   			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", Context.MODE_PRIVATE);
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null)
	    	{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
	    	}
	    }
	    
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	private void showToast(String msg)
	{
		// An empty message is skipped; otherwise the shared toast is created on first use and
		// given the new text.
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// Playing counts only while this screen's list is active. Exactly one of play and pause is
		// shown: for example, a service playing another list leaves play visible here.
		if (playing && isPlaylistActive())
			playing = true;
		else
			playing = false;
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
    	
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isArtworkEnabled()
	{
		return false;
	}

	static boolean isCached(Radio79968 activity, String uri)
	{
		// True only with the cache service bound, a non-empty URI, and a file present at the cache
		// path for that URI.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	private void playTrack(int position)
	{
		// Needs the list adapter to exist, because the item is read from it and not from the
		// playlist.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
        	// The service gets this playlist and has auto-start turned off before the play intent
        	// carries the chosen index.
        	audioService.setPlaylist(playlist);
        	audioService.notifyPlaylistChanged();
    		audioService.setAutoStart(false);
        	Intent intent = new Intent(audioService.getPlayAction(), null, Radio79968.this, audioService.getClass());
        	intent.putExtra("com.evronor.radiocapitalfm.extra.TRACK_INDEX", position);
        	startService(intent);
    		// Nulled so the next updateNowPlaying rewrites the title for the new track.
    		trackTitleView = null;
    		// The same play intent is used to bind when no connection exists yet; otherwise the
    		// screen is refreshed at once.
    		if (!serviceConnected)
			{
    			bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
    		else
				updateNowPlaying();
		}		
	}

	// Hands the given playlist to the audio service, keeping the track the service is on.
	static void adoptPlaylist(Radio79968 activity, Playlist playlist)
	{
		// When the service holds no list, the new one is handed over directly. The content check
		// compares with activity.playlist, and every caller shown passes that same list.
		if (activity.audioService != null && playlist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepareComparison();
				if (!servicePlaylist.contentEquals(activity.playlist))
				{
					// A service list that differs in content and isn't the same list is left in
					// place, and nothing is handed over.
					if (!servicePlaylist.isSame(playlist))
						return;
					// The service's index is kept while it still points at the playing item.
					// Otherwise the playing item is looked up in the new list, first as an item
					// and then by URI. For example, with an index of -1 and a current item whose
					// URI sits at 2, the new list moves to index 2.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem()))
					{
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null)
						{
							trackIndex = playlist.indexOf(item);
							if (trackIndex == -1)
								trackIndex = playlist.indexOf(item.getUri());
						}
						else
							trackIndex = -1;
					}
					if (playlist.isValidIndex(trackIndex))
						playlist.setCurrentIndex(trackIndex);
				}
				// The service's playback state is copied onto the new list whenever the service
				// had a list, even when their contents match.
				playlist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	static void showPlayButtons(Radio79968 activity, boolean playing)
	{
		activity.updatePlayPauseButtons(playing);
	}

	private void setTimeText(String text)
	{
		// The view is looked up on first use and again after being lost; with no view, the text is
		// dropped.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	static boolean isCurrentTimeEnabled()
	{
		return true;
	}

	private String getSoundTypeLabel(int soundType)
	{
		String str;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			str = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			str = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			str = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are allowed; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return str;
	}

	private void setTrackTitle(String title)
	{
		// Stored before the view lookup, so saved state and the receivers see the title even while
		// no view exists.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static AudioItem clearPendingTrackInfoItem(Radio79968 activity)
	{
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static boolean isCacheEnabled()
	{
		return false;
	}

	static int resetTrackInfoScrollY(Radio79968 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static InfoLoadTask clearInfoLoadTask(Radio79968 activity)
	{
		activity.infoLoadTask = null;
		return null;
	}

	final void expandPlaylist()
	{
		// The playlist built here has folder, modes and owner but no tracks. It goes into the
		// manager's static slot, and the intent carries the resource arrays, file name and
		// save-after-expanding flag. The playlist receiver later reads the expanded list from that
		// slot.
		Intent intent = new Intent("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio79968_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this)
							.setFolder("Radio79968/radio_playlist_408761_389039_79968")
							.setSource(PlaylistSource.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();
		if (list != null)
		{
			Radio79968_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILES_RES_ID", R.array.Radio79968_track_files);
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio79968_track_titles);
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio79968_track_descriptions);
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio79968_track_types);
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79968_playlist.json");
			intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If no shell list can be built, the existing playlist is rebound so the screen still
			// shows a list.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode()
	{
		// The local starts as null, so the mode comes from the activity's playlist, then from the
		// service, and is SEQUENTIAL with neither.
		PlaylistMode mode = null;
		
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
	  			mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	private void saveListPosition()
	{
        // The first visible row and its pixel offset are the pair bindListAdapter restores. The
        // playlist's state and current index are stored beside them.
        final int position = getListView().getFirstVisiblePosition();
        final View child = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        final int top = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null)
        	{
        		editor.putInt("listIndex", position);
        		editor.putInt("listTop", top);
                if (playlist != null)
                {
                	editor.putString("playerState", playlist.getState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
        		editor.commit();
        	}
        }
	}

	static void showTrackTitle(Radio79968 activity, String title)
	{
		activity.setTrackTitle(title);
	}

	static void showCurrentTime(Radio79968 activity, String text)
	{
		activity.setTimeText(text);
	}
	
	final boolean isPlaylistActive()
	{
		// True only with a service attached and this playlist the same list the service holds.
		if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()))
			return true;
		
		return false;
	}

	static void stopTimeBlink(Radio79968 activity)
	{
		// Stops the blinker, then forces the time text visible, whatever phase the blink stopped
		// in.
		if (activity.timeBlinker != null && activity.timeCurrentView != null)
		{
			activity.timeBlinker.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony()
	{
		TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as having telephony; only PHONE_TYPE_NONE means none.
		return tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent()
	{
		String shoutString = "";
		// The text is chosen in order. First comes the service's now-playing text, unless it is
		// the no-track placeholder, plus the item's URI when shown. Failing that, the playlist's
		// current item goes through buildNowPlayingText. The last fallback is "listening to" plus
		// the station name.
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
			        && !title.equals(getString(R.string.no_track)))
			{
				shoutString = getString(R.string.listening_to,
				        title);
			}
			AudioItem item = audioService.getCurrentItem();
	        if (item != null)
	        	if (item.showsUri())
	        	{
	        		if (shoutString.length() > 0)
	        			shoutString += " ";
	        		shoutString += item.getUri();
	        	}
		} 
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				shoutString = buildNowPlayingText(item);
			}
		}

		if (shoutString.length() == 0)
		{
			String radioName = ActionBarHelper.getStationName(Radio79968.this, themeId);
			shoutString = getString(R.string.listening_to,
			        radioName);
		}
			
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shoutString);

		return shareIntent;
	}

	private void showRefreshProgress()
	{
		// Before the menu exists the request is only remembered; onCreateOptionsMenu replays it.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
			refreshProgressPending = true;
	}

	static void resetPosition(Radio79968 activity)
	{
		// The seek bar may have been cleared in onStop, so it is looked up again before rewinding.
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setTimeText("0:00");
	}
	
	final void hideRefreshProgress()
	{
		// Clears the pending flag too, so a later menu build doesn't restart the spinner.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshProgressPending = false;
	}
	
	final void updateNowPlaying()
	{
		// Does nothing until a service is attached and holds this list.
		if (audioService != null && isPlaylistActive())
		{
			if (audioService.hasTrack())
			{
				// The title is written only when the view reference was cleared, for example after
				// playTrack or onStop.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				
				int position = audioService.getPosition();
				// A position of -1 means none, and the time shows 0:00.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
					setTimeText("0:00");
				
				// Schedules progressRunnable one second ahead only while playing and only once the
				// time view exists.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(progressRunnable, 1000);
			}
			else
				setTimeText("0:00");
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist()
	{
		// The current list goes into the manager's static slot before the SAVE intent is started,
		// because the manager saves whatever that slot holds.
		Intent intent = new Intent("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.SAVE", null, this,
				Radio79968_PlaylistManager.class);
		intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79968_playlist.json");
		Radio79968_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlink(Radio79968 activity)
	{
		// The blinker is reset to null nowhere in this class, so the guard only protects against
		// its construction failing.
		if (activity.timeBlinker != null)
			activity.timeBlinker.start();
	}

	static void playFirstTrack(Radio79968 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearFirstLoad(Radio79968 activity)
	{
		activity.firstLoad = false;
		return false;
	}

	static AudioCacheStore clearActiveTask(Radio79968 activity)
	{
		activity.activeTask = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
	    // The tracker is told before the default back handling finishes the activity.
	    LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int vid = view.getId();
			// Play re-hands the playlist to the service and sends the current index, or 0 with no
			// playlist.
			if (vid == R.id.play)
			{
				if (audioService != null)
	            {
	            	audioService.setPlaylist(playlist);
	            	audioService.notifyPlaylistChanged();
               		Intent intent = new Intent(audioService.getPlayAction(), null, Radio79968.this, audioService.getClass());
        			intent.putExtra("com.evronor.radiocapitalfm.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        			intent.putExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 3);
            		startService(intent);
	            }
			}
			else if (vid == R.id.pause)
			{
				if (audioService != null)
				{
            		Intent intent = new Intent(audioService.getPauseAction(), null, Radio79968.this, audioService.getClass());
            		startService(intent);
				}
			}
			else if (vid == R.id.stop)
			{
				if (audioService != null)
				{
            		Intent intent = new Intent(audioService.getStopAction(), null, Radio79968.this, audioService.getClass());
            		startService(intent);
				}
			}
			else if (vid == R.id.prev)
			{
				// isPlaylistActive guarantees audioService is non-null here. An inactive list only
				// moves its own index, which redraws the rows without starting playback.
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio79968.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
				{
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (vid == R.id.next)
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Radio79968.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(TrackAdvance.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
				{
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (vid == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle returns to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (vid == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist it
				// counts as OFF and becomes ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean match = true;
		// The item id holds the adapter position given in onCreateContextMenu, and the group id
		// picks the action; -1 means no position.
		int position = item.getItemId();
		if (position != -1)
		{
			position += listOffset;
			int ringtoneType = -1;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneAllowed)
					{
						ringtoneType = RingtoneManager.TYPE_RINGTONE;
						setAsSound(position, ringtoneType);
					}
					break;
				case 2:
					if (notificationAllowed)
					{
						ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
						setAsSound(position, ringtoneType);
					}
					break;
				case 3:
					if (alarmAllowed)
					{
						ringtoneType = RingtoneManager.TYPE_ALARM;
						setAsSound(position, ringtoneType);
					}
					break;
				case 4: // Share
					if (shareAllowed)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem item_share = playlist.getItem(position);
					        if (item_share != null)
					        {
								String shoutString = buildNowPlayingText(item_share);

								if (shoutString.length() == 0)
								{
									String radioName = ActionBarHelper.getStationName(Radio79968.this, themeId);
									shoutString = getString(R.string.listening_to,
									        radioName);
								}
									
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shoutString);
					        }
					        else
					        {
				    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					        }
						}
						else
						{
			    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 6: // Track Info
					if (playlist != null)
					{
						AudioItem item_track_info = playlist.getItem(position);
				        if (item_track_info != null)
				        {
				        	item_track_info.getType().isLiveStream();
			    			pendingTrackInfoItem = item_track_info;
			        		// Dialog 3 is the progress dialog; its onPrepareDialog starts the info
			        		// task for pendingTrackInfoItem.
			        		showDialog(3);
				        }
					}
					break;
				case 11: // Download and play
					if (playlist != null)
					{
						AudioItem item_onStream = playlist.getItem(position);
				        if (item_onStream != null)
				        {
				        	if (item_onStream.isCacheable())
				        	{
				        		if (!item_onStream.getType().isLiveStream())
				        		{
    								// Cacheable tracks that aren't live streams are downloaded
    								// directly when the cache service is bound. Otherwise a
    								// DOWNLOAD intent starts the service with the URI and AUTOPLAY
    								// true.
    								if (audioCacheService != null)
    									audioCacheService.download(item_onStream.getUri(), false, true);
    								else
    								{
	    	        					Intent intent = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    	        					intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", item_onStream.getUri());
	    	        					intent.putExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", true);
	    		        				startService(intent);
    								}
				        		}
				        	}
				        }
					}
					break;
				case 12: // Download
					if (playlist != null)
					{
						AudioItem item_download = playlist.getItem(position);
				        if (item_download != null)
				        {
				        	if (item_download.isCacheable())
				        	{
				        		if (!item_download.getType().isLiveStream())
				        		{
    								// Same as the case above, but the fallback intent sets
    								// AUTOPLAY false.
    								if (audioCacheService != null)
    									audioCacheService.download(item_download.getUri(), false, false);
    								else
    								{
	    	        					Intent intent = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    	        					intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", item_download.getUri());
	    	        					intent.putExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", false);
	    		        				startService(intent);
    								}
				        		}
				        	}
				        }
					}
					break;
				case 13: // Cancel download
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem item_download = playlist.getItem(position);
				        if (item_download != null)
				        	audioCacheService.cancelDownload(item_download.getUri());
					}
					break;
				case 14: // Start listening
					playTrack(position);
					break;
				case 15: // Start streaming
					playTrack(position);
					break;
				case 16: // Pause
			        if (audioService != null && playlist != null)
			        {
			        	// Pause and stop act only when this row is the current track of the list
			        	// the service holds.
			        	if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(position))
			        	{
			        		audioService.notifyPlaylistChanged();
				    		audioService.setAutoStart(false);
				        	Intent intent = new Intent(audioService.getPauseAction(), null, Radio79968.this, audioService.getClass());
				        	startService(intent);
			        	}
			        }
			        break;
				case 17: // Stop
			        if (audioService != null && playlist != null)
			        {
			        	if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(position))
			        	{
			        		audioService.notifyPlaylistChanged();
				    		audioService.setAutoStart(false);
				        	Intent intent = new Intent(audioService.getStopAction(), null, Radio79968.this, audioService.getClass());
				        	startService(intent);
			        	}
			        }
			        break;
				case 18: // Reset cache progress
			        if (audioService != null && playlist != null)
			        {
						boolean progressWasReset = false;
			        	// For the playing track the service is reset before the cache progress is
			        	// zeroed; for other tracks only the progress is zeroed. The rows are
			        	// redrawn only when something was reset.
			        	if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(position))
			        	{
			        		audioService.notifyPlaylistChanged();
				    		audioService.setAutoStart(false);
				    		audioService.reset();
				    		if (audioCacheService != null)
				    			audioCacheService.setProgress(playlist.getCacheKey(position), 0);
				    		progressWasReset = true;
			        	}
			        	else if (audioCacheService != null)
			        	{
			    			audioCacheService.setProgress(playlist.getCacheKey(position), 0);
			    			progressWasReset = true;
			        	}
			        	if (progressWasReset)
	        			{
			        		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			        		if (listAdapter != null)
			        			listAdapter.notifyDataSetChanged();
	        			}
			        }
			        break;
				case 19: // Delete cached track
					if (playlist != null)
					{
						AudioItem item_delete_cache = playlist.getItem(position);
				        if (item_delete_cache != null)
				        {
    						if (audioCacheService != null)
    							audioCacheService.deleteCache(item_delete_cache.getUri());
    						else
    						{
	        					Intent intent = new Intent("com.evronor.radiocapitalfm.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        					intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", item_delete_cache.getUri());
	            				startService(intent);
    						}
				        }
					}
					break;
				default:
					match = false;
			}
		}
		else
			match = false;
		
		// Unknown groups and a -1 id fall through to the default handling.
		if (!match)
			match = super.onContextItemSelected(item);
		return match;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.audio_list);

		ViewStub audioViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (audioViewStub != null)
		{
			// The player controls are inflated into the stub with NO_ID, so the stub's own id
			// isn't copied onto them; the stub is hidden if nothing is inflated.
			audioViewStub.setLayoutResource(R.layout.radio_controls);
			audioViewStub.setInflatedId(View.NO_ID);
			View inflated = audioViewStub.inflate();
			if (inflated == null)
	    		audioViewStub.setVisibility(View.GONE);
			else
			{
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
						// Invalid color string.
					}
				}
			}
		}

    	// Play, pause and stop all route to onClick; prev, next and the indicators aren't wired
    	// here.
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
    	if (stopButton == null)
    		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null)
    	{
    		ActionBarHelper.setup(actionBar, false, navigationHelper.getNavigation(this, "list"));
    		ActionBarHelper.applyTheme(this, actionBar, themeId);
    	}

		ListView listView = getListView();
		registerForContextMenu(listView);
		View bgFrosting = findViewById(R.id.background_frosting);
		// ARGB colour with alpha 0x7F, about half opaque, over gray 0x333333.
		if (bgFrosting != null)
			bgFrosting.setBackgroundColor(0x7F333333);
		
		boolean trackInfoPending;
		if (savedInstanceState != null)
        {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); 
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Info counts as pending when an item was being fetched or the dialog was open.
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		else
		{
			trackInfoPending = false;
		}
		
		// Only a fresh start can auto-start a track in bindListAdapter.
		firstLoad = savedInstanceState == null;
		
		// If the manager is already loading, its broadcast will deliver the list and nothing is
		// requested again.
		if (!Radio79968_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio79968_track_types, R.array.Radio79968_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The saved file may be up to 24h old (86,400,000 ms); a max age of 0 is sent
				// while track info is pending or showing.
				long maxAgeMilliseconds = 0;
				if (!showingTrackInfo && !trackInfoPending)
				{
					maxAgeMilliseconds = 24 * 60 * 60 * 1000; // 24h
				}
				Intent intent = new Intent("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.LOAD", null, this, Radio79968_PlaylistManager.class);
				intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME", "Radio79968_playlist.json");
				intent.putExtra("com.evronor.radiocapitalfm.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
				startService(intent);
			}
			else
			{
				// A non-expandable list is built straight from the four resource arrays and bound
				// at once.
				playlist = new PlaylistExpander(this)
					.setFolder("Radio79968/radio_playlist_408761_389039_79968")
					.setTracks(this,
						R.array.Radio79968_track_files,
						R.array.Radio79968_track_titles,
						R.array.Radio79968_track_descriptions,
						R.array.Radio79968_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		}
        else
		{
        	// On a recreate these flags came from saved state; on a fresh start they are computed,
        	// with the spinner shown only while an expansion runs.
        	if (savedInstanceState == null)
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio79968_track_types, R.array.Radio79968_track_files);
        	if (Radio79968_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		LifecycleTracker.onCreate(this);
        AppInitializer.init(this);
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null)
			displayRotation = d.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	    
		// Positions are stored without listOffset as item ids; onContextItemSelected adds the
		// offset back.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
	    	AudioItem item = playlist.getItem(position);
	        if (item != null)
	        {
	            menu.setHeaderTitle(item.getTitle());
	            menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info); // Track Info
	        }
	        else
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
		
			// The ringtone entry also needs telephony, which setAsSound checks again.
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		
        // 0 is the exit dialog, 2 shows track info, and 3 is the progress dialog while info loads.
        switch (id)
        {
			case 0: // Exit
				result = DialogFactory.createExitDialog(this);
				break;
	    	case 2: // Track info
	    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	            result = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
			    	.setOnCancelListener(new TrackInfoCancelListener(this))
			    	.create();
	            break;
	    	case 3: // Getting track info
	    		ProgressDialog pdialog = new ProgressDialog(this);
    			result = pdialog;
	    		pdialog.setMessage(getString(R.string.getting_track_info));
	    		pdialog.setIndeterminate(true);
	    		pdialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
	            break;
	        default:
	            result = super.onCreateDialog(id);
        }
        
        return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		ShareActionProvider shareActionProvider;
		// The share provider gets an intent built when the menu is created.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);
			
        inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needed, and a spinner requested before the menu
		// existed is applied now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
	    LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		// The running info task is cancelled and the service reference dropped. The art view's
		// drawables are released.
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (artView != null)
		{
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// With listOffset at 0 this is the tapped row; negative results are ignored.
		int trackPosition = listOffset + position;
		if (trackPosition >= 0)
			playTrack(trackPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean handled = false;
	    int id = item.getItemId();
	    
   		switch (id)
   		{
    		case R.id.stop:
    			if (audioService != null)
    			{
            		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
    			}
    			handled = true;
    			break;
    		case R.id.refresh:
    			saveListPosition();
                expandPlaylist();
                handled = true;
                break;
    		case R.id.share:
    			Intent shareIntent = createShareIntent();
    			startActivity(shareIntent);
    			handled = true;
    			break;
            // The shuffle items leave handled false, so they also go on to
            // ActionBarHelper.handleOptionsItem and super.
            case R.id.shuffle_mode_on:
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);              
                break;
            case R.id.shuffle_mode_off:
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null)
                {
        			setRepeatMode(RepeatMode.OFF, null);
                	handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);
                	handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
                	handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
    		default:
    			break;
        }
   		
   		// ActionBarHelper and then super get any item not handled above.
   		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
	    LifecycleTracker.onPause(this);
		super.onPause();

		// Saved on every pause, so bindListAdapter can restore the scroll later.
		saveListPosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) // Track info
		{
			// Each field drives a heading, line and text trio, shown when the field is non-empty
			// and hidden otherwise.
			if (showingTrackInfo && trackInfoView != null)
	        {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeading;
				View artistLine;
				TextView artistText;
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				View albumHeading;
				View albumLine;
				TextView albumText;
				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				View yearHeading;
				View yearLine;
				TextView yearText;
				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading;
				View shoutcastLine;
				TextView shoutcastText;
				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading;
				View descriptionLine;
				TextView descriptionText;
				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
	        }
		}
		else if (id == 3) // Getting track info
		{
    		// Live streams are probed by URI. Assets are read through a file descriptor from the
    		// asset manager, and other items by URI. Each listener gets the item it reports on.
    		AudioItem item = pendingTrackInfoItem;
        	if (item != null)
        	{
	        	if (item.getType().isLiveStream())
	        	{
	        		pendingTrackInfoItem = item;
	        		StreamInfoListener listener = new StreamInfoListener(this, item);
	        		StreamInfoTask task = new StreamInfoTask(listener);
	        		infoLoadTask = task;
	        		task.execute(new String[] { item.getUri() });
	        	}
	        	else
	        	{
	        		pendingTrackInfoItem = item;
	        		TrackInfoListener listener = new TrackInfoListener(this, item);
	        		if (item.isAsset())
	        		{
	        			AssetInfoTask task = new AssetInfoTask(listener);
	        			infoLoadTask = task;
						try
						{
							String localFile = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed; for example folder "f" and URI
							// "t.mp3" give "f/t.mp3", while a null or empty folder leaves the URI
							// alone.
							String filename = folder != null && !"".equals(folder) ? folder + "/" + localFile : localFile;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// The pending state is cleared on an open failure, and the error is
							// reported later through the handler.
							infoLoadTask = null;
							pendingTrackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable(this, item));
						}
	        		}
	        		else
	        		{
	        			UriInfoTask task = new UriInfoTask(listener);
	        			infoLoadTask = task;
	        			task.execute(new String[] { item.getUri() });
	        		}
	        	}
        	}
        	else if (handler != null)
        	{
        		// Dialog 3 opened with no pending item; the handler posts the missing-info
        		// runnable.
        		handler.post(new MissingTrackInfoRunnable(this));
        	}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// The tracker is told of a restart only for expandable playlists.
		if (playlistExpandable)
            LifecycleTracker.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, where the list view is ready to take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        if (listState != null)
        {
    		// Applied once and cleared, so later resumes don't jump the list back.
    		getListView().onRestoreInstanceState(listState);
            listState = null;
        }
	    LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Reset to false in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, and read back by onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog scroll is captured only while it is showing; otherwise the last known value
		// isn't written.
		if (showingTrackInfo)
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY); 
				}
			}
			
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		preferredSource = PodcastPreferences.getPlaybackSource(this);

        // Binds at most once per start; playTrack may already have asked.
        if (!serviceConnected && !bindRequested)
        {
        	bindRequested = true;
            Intent intent = new Intent("com.evronor.radiocapitalfm.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.evronor.radiocapitalfm.extra.PLAYER_TYPE", 3);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

		// Each receiver is created and registered only when missing; onStop unregisters it and
		// clears the field.
		if (audioServiceReceiver == null)
        {
	    	IntentFilter filter = new IntentFilter("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED");
	    	filter.addAction("com.evronor.radiocapitalfm.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.evronor.radiocapitalfm.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.evronor.radiocapitalfm.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.evronor.radiocapitalfm.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio79968$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null)
	    		registerReceiver(audioServiceReceiver, filter);
        }

    	if (setRingtoneReceiver == null)
    	{
	    	IntentFilter filter = new IntentFilter("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.evronor.radiocapitalfm.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Radio79968$SetRingtoneReceiver(Radio79968.this);
	    	if (setRingtoneReceiver != null)
	    		registerReceiver(setRingtoneReceiver, filter);
    	}

        if (playlistManagerReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio79968$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null)
        		registerReceiver(playlistManagerReceiver, filter);
        }

    	// Refreshes the controls if the service is already attached; otherwise it does nothing.
    	updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio79968_PlaylistManager.isSaving(this))
            savePlaylist();

		if (backgroundTask != null)
		{
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// The service is unbound only when the connection was made; the bind flag is reset with
		// it.
		if (serviceConnected)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
        if (playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
    	
    	// Dropping these views makes the next start look them up again and rewrite the title.
    	trackTitleView = null;
    	seekBar = null;
    	
		// Stops the spinner so it isn't left running after the screen stops.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
