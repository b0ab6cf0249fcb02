/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast with the default category. A successful load or expand
 * replaces the static currentPlaylist. Later expand and save requests read that playlist, so a
 * load or setCurrentPlaylist has to come first. Each step records its status in the volatile
 * status field and in private shared preferences. broadcastError reads the field, while the static
 * isLoading, isSaving and isExpanding helpers read the preferences from any caller context. A
 * cancel request is handled in onStartCommand on the main thread, which flags the instance and
 * cancels the current store or expander.
 */
package com.evronor.radiocapitalfm;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Radio79968_PlaylistManager extends IntentService {

    /* Service Actions */
    private static final String ACTION_LOAD = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.LOAD";
    /**
     * onHandleIntent compares the incoming intent's action against these strings, and an intent
     * whose action matches none of them does nothing there.
     */
    private static final String ACTION_EXPAND = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.SAVE";
    /**
     * Intercepted in onStartCommand before the intent is queued, so it can stop work already
     * running on the worker thread; onHandleIntent does nothing for it.
     */
    private static final String ACTION_CANCEL = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.action.CANCEL";

    /* Broadcasts */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load finished without cancellation but produced no playlist; it carries the
     * status name and the file name.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent by broadcastError for invalid input, cancellation, and expand or save failures; it
     * always carries the status extra, and carries the file name or playlist id only when one is
     * given.
     */
    private static final String BROADCAST_ERROR = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager.broadcast.ERROR";

    /* Extras */
    private static final String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.evronor.radiocapitalfm.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_MANAGER_EXTRA_STATUS = "com.evronor.radiocapitalfm.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = "com.evronor.radiocapitalfm.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read as a long. When absent, onHandleIntent uses one day, and zero or a negative value turns
     * off the age check in loadPlaylist.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = "com.evronor.radiocapitalfm.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four extras hold resource ids of string arrays that an expand request reads; each
     * defaults to 0 when the extra is missing.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = "com.evronor.radiocapitalfm.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = "com.evronor.radiocapitalfm.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = "com.evronor.radiocapitalfm.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = "com.evronor.radiocapitalfm.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the FILENAME extra of the same expand intent is not the empty string.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = "com.evronor.radiocapitalfm.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /* Preference keys */
    private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS";

    /**
     * Preference file shared by setStatus, which writes through the service's own context, and
     * readStatus, which opens it by the same name through the caller's context.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.evronor.radiocapitalfm.Radio79968.PlaylistManager";

    /**
     * Static, so it outlives a single service instance within the process. It is written by
     * successful loads and expansions and by setCurrentPlaylist, and read by expand and save
     * requests.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request and never cleared. Once true, it makes every later load or
     * expand in this instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Returns the playlist from the last successful load or expand, or whatever setCurrentPlaylist
     * stored, and null if neither has happened.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers provide the source playlist for an expand or save without a load request.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio79968_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public Radio79968_PlaylistManager() {
        // IntentService uses this name for the worker thread it creates.
        super("Radio79968_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the store is left alone so the file write can finish; any
        // other pending or running store is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // An expander that is still pending or running is cancelled whatever the status is.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as soon as the request arrives, not after queued work, so it
            // reaches the store or expander the worker thread is using right now.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the service to stop, which in turn leads to onDestroy and its own
                // cancellation checks.
                stopSelf();
            }
        }
        // Every intent, including cancel, is still handed to IntentService so it is queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the playlist with the given name.
     *
     * @param fileName The filename of the playlist to be loaded.
     * @param maxAgeMillisecs The maximum age of the file before it is considered stale. Specifying zero or
     *                    a negative integer for this parameter means there is no max age.
     * @return A {@link Playlist} populated with the parameters specified in <tt>fileName</tt> or
     *         <tt>null</tt> if something went wrong.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before loading so a cancel request arriving meanwhile can mark this
        // store cancelled.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so the computed age does not include how long
                // the read took.
                long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                // When cancelled, no status is set here and null is returned; onHandleIntent then
                // sees isCancelled and reports CANCELLED_LOADING.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.hasFailed()) {
                        long age = now - playlistStore.timestamp;
                        // Example: a maxAge of 86,400,000 and a file stamped 90,000,000 ms before
                        // now give an age of 90,000,000, so the status is STALE and null is
                        // returned. A timestamp later than now gives a negative age and is also
                        // stale. With a maxAge of 0 or less, every successful load counts as
                        // FRESH.
                        if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistStore.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Called on the worker thread with one queued intent at a time, so load, expand and save
     * requests never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before any checks, so isLoading reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day; it is computed in int and
                // widened to long.
                final long maxAgeMillisecs = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty name skips loading and is reported as ERROR_LOADING through the
                // error broadcast.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation from any of the three sources wins over the load result, so
                    // even a loaded playlist is dropped and CANCELLED_LOADING is broadcast.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                /* Playlist Loaded! Broadcast information about the playlist */
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before sending, so a receiver
                                // calling getCurrentPlaylist sees the new one; the status stays
                                // FRESH.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            /* Broadcast notification of failure */
                            Intent broadcastIntent = new Intent();
                            // Carries the file name so receivers can tell which load request
                            // failed.
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                            broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy of the static field, so the whole expansion works on one playlist
                // even if the field is replaced meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                boolean savePlaylist = false;
                String playlistFileName = null;
                if (sourcePlaylist != null) {
                    String sourcePlaylistId = sourcePlaylist.getId();
                    int fileNamesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    // A missing FILENAME extra gives null, which passes this test; if a save was
                    // requested, savePlaylist then reports ERROR_SAVING for it.
                    if (!"".equals(playlistFileName)) {
                        savePlaylist = intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedPlaylist = null;
                    // A cancel received before this point ends the request here without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else {
                        if (sourcePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field so onStartCommand or onDestroy can cancel it
                                // while it builds.
                                playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                                if (playlistExpander != null) {
                                    String[] fileNames = resources.getStringArray(fileNamesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The result takes the source's id, name, description,
                                    // timestamp, image and tracks, and then addTracks is given the
                                    // four resource arrays.
                                    expandedPlaylist = playlistExpander
                                            .withDescription(sourcePlaylist.getDescription())
                                            .withTimestamp(sourcePlaylist.getTimestamp())
                                            .withImage(sourcePlaylist.getImage())
                                            .withTracks(sourcePlaylist.getTracks())
                                            .addTracks(fileNames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expander is
                    // reported as CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            /* Playlist Expanded! Broadcast information about the playlist */
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the current one before the broadcast,
                            // which carries its id.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast on the same thread, so the
                        // status moves on to SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, playlistFileName);
                        }
                    } else {
                        // Reached when no playlist was built and no cancellation was seen.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist checks its arguments, so an invalid request
                // briefly shows SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static current playlist holds at this moment, which may be
                // null.
                savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /* Cancellation is handled in onStartCommand */
            }
        }
    }

    /**
     * Both the expand and save paths end here. A null playlist, or a null or empty name, is
     * rejected without creating a store.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // A new store wraps the playlist and replaces the field. Because the status is SAVING,
            // onDestroy leaves it running, though a cancel request still marks it cancelled.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    // An IOException from the write leads to ERROR_SAVING and an error broadcast
                    // instead of SAVED.
                    playlistStore.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, playlistFileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored copy match. commit writes
     * synchronously, so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MANAGER_PREFS_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers set the status before calling this; each
     * optional extra is left out when its argument is null.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (filePath != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * True only while an expansion is in progress, as read from the preference file.
     */
    static boolean isExpanding(ContextWrapper callerContext) {
        return readStatus(callerContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading, so this is true during either kind of request.
     */
    static boolean isLoading(ContextWrapper callerContext) {
        PlaylistStatus status = readStatus(callerContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand request can end in a save.
     */
    static boolean isSaving(ContextWrapper callerContext) {
        PlaylistStatus status = readStatus(callerContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key has never been written. setStatus stores enum names, which
     * valueOf turns back into constants.
     */
    private static PlaylistStatus readStatus(ContextWrapper callerContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = callerContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PLAYLIST_MANAGER_PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PLAYLIST_MANAGER_PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

}
