/*
 * Each status is serialized and broadcast by its name, so the names must stay stable, not the
 * order.
 */
package com.evronor.radiocapitalfm;

/**
 * Status of an entry in the audio cache. It is broadcast by its name and read back with
 * {@link #valueOf(String)}.
 */
public enum CacheStatus {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR
}
