package com.evronor.radiocapitalfm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * An {@link AudioCacheService} keeps a cache of audio files indexed by URI,
 * downloads them through {@link FileDownloader} and saves/loads the cache
 * index through {@link AudioCacheSaver} and {@link AudioCacheLoader}.
 * This service broadcasts these intents:
 * {@link AudioCacheService#BROADCAST_DOWNLOADING}
 * {@link AudioCacheService#BROADCAST_DOWNLOADED}
 * {@link AudioCacheService#BROADCAST_ALREADY_IN_CACHE}
 * {@link AudioCacheService#BROADCAST_ERROR}
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * setListener only stores the listener here; the cache's own listener is set in onCreate and
     * by the loader receiver.
     */
    CacheListener callback = null;
    /**
     * Replaced wholesale when a cache file finishes loading and set to null in onDestroy, so every
     * delegating method checks it for null first.
     */
    AudioCacheStore cache = new AudioCacheMap();
    final private Handler handler = new Handler();
    //Loading and saving of cache to files---------
    String savingFilename;
    /**
     * saving/savingFilename mark the save in progress; the saver receiver ignores broadcasts whose
     * filename does not equal savingFilename.
     */
    boolean saving;
    String loadingFilename;
    /**
     * loading/loadingFilename mark the load in progress; the loader receiver accepts only
     * broadcasts for loadingFilename.
     */
    boolean loading;
    /**
     * Empty means no cache file is selected yet. It is set only when a load completes, so
     * selectCache loads directly instead of saving first.
     */
    String cacheFilename = "";
    /**
     * File to load once the current save ends, whether it succeeds, is cancelled or fails; empty
     * means no switch is waiting.
     */
    String pendingFilename = "";
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    @Override
    public final void setFilePath(String fromUri, String filePath) {
        if (cache != null)
            cache.setFilePath(fromUri, filePath);
    }

    /**
     * Starts {@link AudioCacheSaver} to save the cache to the filename passed. Does nothing
     * if the filename is null or empty, if there is no cache, or if the saver is already
     * saving to this filename. The saver reports back to
     * {@link AudioCacheSaverReceiver}.
     * @param filename The filename to save cache to.
     */
    private void saveCache(String filename) {
        // Only a repeated save of the same filename is blocked; a save to a different filename
        // starts even while another is running.
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFilename))
            return;

        final Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
        // The whole map travels as a Parcelable extra, so this cast needs cache to be an
        // AudioCacheMap.
        serviceIntent.putExtra("com.evronor.radiocapitalfm.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        // Set before startService so the saver's reply for this filename is matched by the
        // receiver.
        saving = true;
        savingFilename = filename;
        startService(serviceIntent);
    }

    /**
     * Starts {@link AudioCacheLoader} to load the cache from the filename passed. Does nothing
     * if the filename is null or empty, if there is no cache, or if the loader is already
     * loading this filename. The loader reports back to
     * {@link AudioCacheLoaderReceiver}.
     * @param filename The filename to load cache from.
     */
    final void loadCache(String filename) {
        // As with saving, only a second load of the same filename is blocked.
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFilename))
            return;

        final Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        // Set before startService so the loader's reply for this filename is accepted.
        loading = true;
        loadingFilename = filename;
        startService(serviceIntent);
        // Loading the pending file directly uses up the switch request, so a later save completion
        // will not load it again.
        if (filename.equals(pendingFilename))
            pendingFilename = "";
    }

    /**
     * Selects cache to save/load to/from. If there is no cache currently selected
     * the method does nothing but try to load given cachefile because there's
     * nothing to save. If the cache file given is null or empty, the method
     * does nothing. If there is a cache currently selected, and the filename is
     * different, the method sets pendingfile and calls saveCache for
     * current cache (cacheFilename) which in turn will load the new cache
     * file (pending). If the pending file is the same as current cache file
     * the method just resets pending and does nothing else.
     * @param filename The cache file to be selected.
     */
    public final void selectCache(String filename) {
        if (filename == null || filename.length() <= 0)
            return;

        // With no current cache file there is nothing to save, so the file is loaded straight
        // away.
        if (cacheFilename == null || cacheFilename.length() == 0) {
            loadCache(filename);
        } else {
            if (!filename.equals(cacheFilename)) {
                // pendingFilename must be set before saveCache. The saver receiver reads it when
                // the save ends and then loads it.
                pendingFilename = filename;
                saveCache(cacheFilename);
            } else {
                // Selecting the current file again drops any earlier switch that was still
                // pending.
                pendingFilename = "";
            }
        }
    }

    /**
     * Action used to start downloading an Audio file from service.
     */
    public static final String ACTION_DOWNLOAD =
            "com.evronor.radiocapitalfm.AudioCache.action.DOWNLOAD";

    /**
     * Action used to delete a cached Audio file.
     */
    public static final String ACTION_DELETE =
            "com.evronor.radiocapitalfm.AudioCache.action.DELETE";

    public static final String ACTION_SET_ITEM =
            "com.evronor.radiocapitalfm.AudioCache.action.SET_ITEM";

    public static final String ACTION_SAVE_CACHE =
            "com.evronor.radiocapitalfm.AudioCache.action.SAVE_CACHE";

    public static final String ACTION_LOAD_CACHE =
            "com.evronor.radiocapitalfm.AudioCache.action.LOAD_CACHE";

    /**
     * Extra used in Intent that starts downloading an Audio file from service.
     */
    public static final String EXTRA_FROM_URI =
            "com.evronor.radiocapitalfm.extra.FROM_URI";

    public static final String EXTRA_FILENAME =
            "com.evronor.radiocapitalfm.extra.FILENAME";

    /**
     * Extra used in Intent that starts downloading an Audio file from service.
     */
    public static final String EXTRA_AUTOPLAY =
            "com.evronor.radiocapitalfm.extra.AUTOPLAY";

    /**
     * Extra used in Intent that starts downloading an Audio file from service.
     */
    public static final String EXTRA_OVERWRITE =
            "com.evronor.radiocapitalfm.extra.OVERWRITE";

    /**
     * Extra holding the local file path of a cached Audio file.
     */
    public static final String EXTRA_TO_PATH =
            "com.evronor.radiocapitalfm.extra.TO_PATH";

    /**
     * Extra holding the new status name in status change broadcasts.
     */
    public static final String EXTRA_STATUS =
            "com.evronor.radiocapitalfm.extra.STATUS";

    /**
     * Extra holding the file in status change and error broadcasts.
     */
    public static final String EXTRA_FILE_NAME =
            "com.evronor.radiocapitalfm.extra.FILE";

    /**
     * Extra used in error broadcasting (passed back in Intent).
     */
    public static final String EXTRA_ERROR_MESSAGE =
            "com.evronor.radiocapitalfm.extra.ERROR_MESSAGE";

    /**
     * Broadcast action: downloading started for a file. Caller should register a receiver
     * for an intent with this action in order to know when downloading started.
     */
    public static final String BROADCAST_DOWNLOADING =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.DOWNLOADING";

    /**
     * Broadcast action: downloading finished for a file. Caller should register a receiver
     * for an intent with this action in order to know when downloading finished.
     */
    public static final String BROADCAST_DOWNLOADED =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.DOWNLOADED";

    /**
     * Broadcast action: requested file is already in cache. Caller should register a receiver
     * for an intent with this action in order to know when file is already in cache.
     */
    public static final String BROADCAST_ALREADY_IN_CACHE =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * Broadcast action: deletion finished successfully. Caller should register a receiver
     * for an intent with this action in order to know when file was deleted successfully.
     */
    public static final String BROADCAST_DELETED =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.DELETED";

    /**
     * Broadcast action: an error occurred. Caller should register a receiver
     * for an intent with this action in order to know when an error occurred.
     * Intent will have EXTRA_FILE_NAME extra and possibly EXTRA_ERROR_MESSAGE.
     */
    public static final String BROADCAST_ERROR =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.ERROR";

    /**
     * Broadcast action: status of a cached item changed. Caller should register a receiver
     * for an intent with this action in order to know when the status changed.
     * Intent will have EXTRA_STATUS and EXTRA_FILE_NAME extras.
     */
    public static final String BROADCAST_STATUS_CHANGE =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.STATUS_CHANGE";

    public static final String BROADCAST_SAVED =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.SAVED";

    public static final String BROADCAST_LOADED =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.LOADED";

    public static final String BROADCAST_CANCELLED =
            "com.evronor.radiocapitalfm.AudioCache.broadcast.CANCELLED";

    @Override
    public final String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final String createFilePath(String fromFilename) {
        return cache != null ? cache.createFilePath(fromFilename) : "";
    }

    /**
     * Every broadcast here carries CATEGORY_DEFAULT, so a receiving IntentFilter must list that
     * category to match.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(AudioCacheService.BROADCAST_DOWNLOADING);
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        downloadingIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        sendBroadcast(downloadingIntent);
    }

    final void broadcastDownloaded(String fromUrl, String toPath, boolean autoplay) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction(AudioCacheService.BROADCAST_DOWNLOADED);
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
        downloadedIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        downloadedIntent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(downloadedIntent);
    }

    final void broadcastDeleted(String fromUrl, String toPath) {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction(AudioCacheService.BROADCAST_DELETED);
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
        deletedIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        sendBroadcast(deletedIntent);
    }

    /**
     * An empty filename is sent so EXTRA_FILE_NAME is present even when no file is known.
     */
    final void broadcastError() {
        Intent errorIntent = new Intent();
        errorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(AudioCacheService.EXTRA_FILE_NAME, "");
        sendBroadcast(errorIntent);
    }

    final void broadcastErrorFile(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(AudioCacheService.EXTRA_FILE_NAME, filename);
        sendBroadcast(errorIntent);
    }

    final void broadcastErrorMessage(String filename, String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
        errorIntent.putExtra(AudioCacheService.EXTRA_FILE_NAME, filename);
        sendBroadcast(errorIntent);
    }

    final void broadcastStatusChange(String fromUri, CacheStatus status) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name; CacheStatus.valueOf turns it back into the
        // constant.
        statusIntent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
        statusIntent.putExtra(AudioCacheService.EXTRA_FILE_NAME, fromUri);
        sendBroadcast(statusIntent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        // A missing cache or the EMPTY instance is replaced with a fresh map, so the service
        // starts with a map it can write to.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));
        // Each receiver is created and registered only once; the null check keeps onCreate from
        // registering it twice.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, downloaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // No reply to an earlier save can arrive before registration, so the saving state
                // starts cleared.
                saving = false;
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                // Likewise, the loading state starts cleared once the loader receiver is
                // registered.
                loading = false;
                loadingFilename = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From TIRAMISU on, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this
        // app; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first. Replies from the final save below therefore reach no
        // receiver, so no pending load is started.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
         // Runs after savingFilename is cleared, so the same-file check cannot block it. It also
         // runs while cache is still set, and does nothing when no cache file was selected.
         saveCache(cacheFilename);
        if (cache != null)
            cache.setListener(null);
        // From here on every delegating method returns its empty default.
        cache = null;
    }

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Returns true whenever the URI is cached and the device is connected, even if no file path is
     * recorded. Returns false when offline, so nothing changes.
     */
    public final boolean deleteCache(String uri) {
        if (cache != null && uri != null && uri.length() > 0 && NetworkUtil.isConnected() && cache.isCached(uri)) {
            String filePath = cache.getFilePath(uri);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                // An existing file is handed to CacheFileTask with a callback bound to this URI
                // and path. A file already gone only has its entry reset to not downloaded and
                // READY.
                if (file.exists())
                    new CacheFileTask(new CacheFileCallback(this, uri, filePath)).execute(filePath);
                else {
                    cache.setDownloaded(uri, false);
                    cache.setStatus(uri, CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    /************************************************************************
     * onStartCommand
     ************************************************************************
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        // START only brings the service up; it carries no request.
        if (action.equals("com.evronor.radiocapitalfm.AudioCache.action.START")) {
            //do nothing...
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty filename falls back to the default cache file name. The same
            // default is used for loading.
            if (filename == null || filename.length() == 0)
                filename= "com.evronor.radiocapitalfm_cache.dat";
            saveCache(filename);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0)
                filename= "com.evronor.radiocapitalfm_cache.dat";
            loadCache(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals(ACTION_DELETE)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCache(fromUri);
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted and unhandled
        // requests are not delivered again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on every bind.
        return new CacheBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again later.
        return true;
    }

    /**
     * Returns false when there is no cache, the URI is null or empty, or the device is offline.
     * Returns true when the file is already cached or the download was started.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache == null)
            return false;
        if (fromUri != null && fromUri.length() > 0) {
            // A cached entry whose file still exists is answered with ALREADY_IN_CACHE. If the
            // file is gone, the request falls through to a new download.
            if (!overwrite && cache.isCached(fromUri)) {
                String filePath = cache.getFilePath(fromUri);
                File file = new File(filePath);
                if (file.exists()) {
                    cache.setStatus(fromUri, CacheStatus.READY);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    intentBroadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                    intentBroadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, filePath);
                    intentBroadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
                    sendBroadcast(intentBroadcast);
                    return true;
                }
            }
        } else {
            return false;
        }
        // This check comes after the cache lookup, so files already cached are still served when
        // offline.
        if (!NetworkUtil.isConnected())
            return false;

        // Status stays QUEUED until FileDownloader's DOWNLOADING broadcast moves it to
        // DOWNLOADING.
        cache.setStatus(fromUri, CacheStatus.QUEUED);

        File dir = new File(cache.getCacheDirPath());
        // Creates the cache directory if it does not exist yet; an existing directory is left as
        // is.
        dir.mkdirs();

        // The target path is recorded in the cache before the download starts. The receiver's
        // later updates and deleteCache rely on it.
        String filePath = cache.createFilePath(fromUri);
        cache.setFilePath(fromUri, filePath);

        Intent fileIntent = new Intent(this, FileDownloader.class);
        fileIntent.putExtra(EXTRA_FROM_URI, fromUri);
        fileIntent.putExtra(EXTRA_TO_PATH, cache.getFilePath(fromUri));
        fileIntent.putExtra("com.evronor.radiocapitalfm.extra.ACCEPT_HEADER", "audio/*");
        fileIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
        // FileDownloader is always told not to overwrite; the caller's overwrite flag only decides
        // whether the cache lookup above is skipped.
        fileIntent.putExtra(EXTRA_OVERWRITE, false);
        ArrayList<String> unacceptable = new ArrayList<String>();
        // A text/html response is refused by its MIME type instead of being stored as audio.
        unacceptable.add("text/html");
        fileIntent.putStringArrayListExtra("com.evronor.radiocapitalfm.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

        startService(fileIntent);
        return true;
    }

    public final void cancelDownload(String fromUri) {
        if (cache == null)
            return;
        if (fromUri != null && fromUri.length() > 0) {
            CacheStatus status = cache.getStatus(fromUri);
            // Only a download already marked DOWNLOADING is cancelled; a QUEUED one is left to
            // run.
            if (status == CacheStatus.QUEUED) {
                // queued downloads are not cancelled
            } else if (status == CacheStatus.DOWNLOADING) {
                Intent serviceIntent = new Intent("com.evronor.radiocapitalfm.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                serviceIntent.putExtra(EXTRA_FROM_URI, fromUri);
                startService(serviceIntent);
            }
        }
    }

    @Override
    public final void setListener(CacheListener listener) {
        callback = listener;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null)
            cache.setProgress(fromUri, progress);
    }

    @Override
    public final void setProgress(String fromUri, int progress, CacheStatus status) {
        if (cache != null)
            cache.setProgress(fromUri, progress, status);
    }

    @Override
    public final void setStatus(String fromUri, CacheStatus status) {
        if (cache != null)
            cache.setStatus(fromUri, status);
    }

    @Override
    public final void setDownloaded(String fromUri, boolean downloaded) {
        if (cache != null)
            cache.setDownloaded(fromUri, downloaded);
    }

    @Override
    public final boolean contains(String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getFileName(String fromUri) {
        return cache != null ? cache.getFileName(fromUri) : "";
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cache != null ? cache.isCached(fromUri) : false;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        // With no cache, lookups return CacheItem.empty(), CacheStatus.NONE, false or "".
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final CacheStatus getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheStatus.NONE;
    }

    /**
     * Receives the broadcasts sent by {@link com.evronor.radiocapitalfm.FileDownloader}
     * about download progress, completion, cancellation and errors.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        /**
         * Constructor with Service as parameter.
         * @param serviceInstance The service whose cache is updated.
         */
        public FileDownloaderReceiver(AudioCacheService serviceInstance) {
            service = serviceInstance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADING".equals(action))){
                //Mark the file as downloading and forward the broadcast.
                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                // Only URIs already in the cache are updated. download() sets their status and path
                // before starting FileDownloader, and other URIs are dropped.
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    // The status goes from QUEUED to DOWNLOADING, which makes the download cancellable
                    // through cancelDownload.
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }

            if (("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADED".equals(action))){
                //Mark the file as downloaded and forward the broadcast.
                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    // Both the downloaded flag and the status are set; deleteCache clears the flag and
                    // puts the status back to READY.
                    service.cache.setDownloaded(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
            else if (("com.evronor.radiocapitalfm.FileDownloader.broadcast.CANCELLED".equals(action))){
                //Mark the file as cancelled.
                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                // A cancelled download only changes its status; no broadcast is forwarded.
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
            else if (("com.evronor.radiocapitalfm.FileDownloader.broadcast.ERROR".equals(action))){
                //Something went wrong (mark file as error).
                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    // The status is set to ERROR before any broadcast, so listeners that query the
                    // cache see the failure.
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                    if (errorMessage != null && errorMessage.length() > 0)
                        service.broadcastErrorFile(errorMessage);
                    else
                        service.broadcastError();
                }
            }
        }
    }

    /**
     * Receives the broadcasts sent by {@link AudioCacheSaver} about saving a cache file.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        /**
         * Constructor with Service as parameter.
         * @param serviceInstance The service whose cache is being saved.
         */
        public AudioCacheSaverReceiver(AudioCacheService serviceInstance) {
            service = serviceInstance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                // Only the reply for the file being saved is handled; replies for earlier saves are
                // ignored.
                if (file != null && file.equals(service.savingFilename)) {
                    service.broadcastSaved(file);
                    service.saving = false;
                    service.savingFilename = "";
                    // On success, cancellation and error alike, a pending selection is loaded.
                    // Switching caches therefore goes ahead even when the save failed.
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.loadCache(service.pendingFilename);
                        // loadCache clears pendingFilename itself when it starts. Clearing it here
                        // also covers the case where loadCache returned early.
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (file != null && file.equals(service.savingFilename)) {
                    service.broadcastCancelled(file);
                    service.saving = false;
                    service.savingFilename = "";
                    // Same switch as after a successful save.
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.loadCache(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (file != null && file.equals(service.savingFilename)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFilename = "";
                    // Same switch as after a successful save.
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.loadCache(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Receives the broadcasts sent by {@link AudioCacheLoader} about loading a cache file.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        /**
         * Constructor with Service as parameter.
         * @param serviceInstance The service whose cache is replaced by the loaded one.
         */
        public AudioCacheLoaderReceiver(AudioCacheService serviceInstance) {
            service = serviceInstance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                // Replies for any file other than the one being loaded are ignored, so an older load
                // cannot replace the current cache.
                if (file != null && file.equals(service.loadingFilename)) {
                    service.cacheFilename = file;
                    // The loaded map replaces the current cache wholesale, and its file becomes the
                    // selected cache file.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.evronor.radiocapitalfm.extra.AUDIO_CACHE");
                    if (file.equals(service.pendingFilename))
                        service.pendingFilename = "";
                    // The new map gets a LoaderCacheListener built from this receiver, not the
                    // ServiceCacheListener set in onCreate.
                    service.cache.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(file);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (file != null && file.equals(service.loadingFilename)) {
                    service.broadcastCancelled(file);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (file != null && file.equals(service.loadingFilename)) {
                    // The error broadcast carries an empty filename, not the file that failed to load.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFilename = "";
                }
            }
        }
    }
}
