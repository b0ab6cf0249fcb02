package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts sent by {@link AudioCacheLoader} about loading a cache file.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    /**
     * Constructor with Service as parameter.
     * @param serviceInstance The service whose cache is replaced by the loaded one.
     */
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService serviceInstance) {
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
