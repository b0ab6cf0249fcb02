/*
 * Holds the service, URI and path for one deletion. CacheFileTask calls it on the main thread once
 * the delete has finished.
 */
package com.evronor.radiocapitalfm;

/**
 * Told by {@link CacheFileTask} when the cached file of a URI was deleted: the entry is reset to
 * not downloaded and READY and {@link AudioCacheService#BROADCAST_DELETED} is sent; if the file
 * could not be deleted, an error naming the file is broadcast instead.
 */
public class CacheFileCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	public CacheFileCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			// The downloaded flag is cleared before the status changes, so a listener told of
			// READY already sees the entry as not cached.
			service.setDownloaded(fromUri, false);
			service.setStatus(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastErrorFile(filePath);
		}
	}
}
