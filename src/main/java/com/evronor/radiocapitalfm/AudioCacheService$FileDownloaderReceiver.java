package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts sent by {@link com.evronor.radiocapitalfm.FileDownloader}
 * about download progress, completion, cancellation and errors.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    /**
     * Constructor with Service as parameter.
     * @param serviceInstance The service whose cache is updated.
     */
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService serviceInstance) {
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
