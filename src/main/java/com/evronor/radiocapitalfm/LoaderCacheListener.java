/*
 * Reuses ServiceCacheListener with the receiver's service, so a freshly loaded cache map reports
 * status changes through that service.
 */
package com.evronor.radiocapitalfm;

/**
 * The listener of a cache map just loaded by {@link AudioCacheLoader}: it broadcasts status
 * changes through the service of the loader receiver, as {@link ServiceCacheListener} does.
 */
public class LoaderCacheListener extends ServiceCacheListener {
	public LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
