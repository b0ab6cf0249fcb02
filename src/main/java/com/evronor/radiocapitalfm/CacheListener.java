/*
 * Called synchronously from setStatus, and only when the status really changes.
 */
package com.evronor.radiocapitalfm;

/**
 * Told by {@link AudioCacheMap} when the status of an entry changes.
 */
public interface CacheListener {
	void onStatusChanged(String fromUri, CacheStatus status);
}
