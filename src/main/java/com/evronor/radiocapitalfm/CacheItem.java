/*
 * Mutable record that AudioCacheMap changes in place through its package-private fields. Its Java
 * serialization is what the cache file and parcels contain.
 */
package com.evronor.radiocapitalfm;

import java.io.Serializable;

/**
 * One entry of the audio cache. Written with the {@link AudioCacheMap} that holds it.
 */
public class CacheItem implements Serializable {
	/**
	 * Fixed, so saved cache files stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	CacheStatus status = CacheStatus.NONE;
	/** Progress kept for the item; the screens reset it to 0. */
	int progress;
	/** True once the file has been downloaded to {@link #filePath}. */
	boolean downloaded;
	String filePath = "";

	/**
	 * @return A new entry with status NONE, no progress, not downloaded and no file path.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
