package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts sent by {@link AudioCacheSaver} about saving a cache file.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    /**
     * Constructor with Service as parameter.
     * @param serviceInstance The service whose cache is being saved.
     */
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService serviceInstance) {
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
