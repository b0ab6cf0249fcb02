/*
 * Forwards the cache's status callbacks to the AudioCacheService it was built with.
 */
package com.evronor.radiocapitalfm;

/**
 * Broadcasts every status change of the cache through the service's
 * {@link AudioCacheService#BROADCAST_STATUS_CHANGE}.
 */
public class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheStatus status) {
		// Every call reaches the service unfiltered, including a repeat of the same status for one
		// URI.
		service.broadcastStatusChange(fromUri, status);
	}
}
