/*
 * Contract shared by the map and the service, so code that reads or changes entries by source URI
 * can be given either one. Getters for unknown URIs return defaults, and the map's setters create
 * the entry.
 */
package com.evronor.radiocapitalfm;

/**
 * The audio cache index: for each URI a {@link CacheItem} with its status, progress, downloaded
 * flag and local file path. Implemented by {@link AudioCacheMap} and by
 * {@link AudioCacheService}, which delegates to its map.
 */
public interface AudioCacheStore {
	/** Sets the listener told about status changes (null for none). */
	void setListener(CacheListener listener);

	/** Folder the cached files are written to. */
	String getCacheDirPath();

	/** Path in the cache folder for the file downloaded from the URI. */
	String createFilePath(String fromUri);

	/** Name of the cache file for the URI. */
	String getFileName(String fromUri);

	/**
	 * Records where the file downloaded from the URI is stored.
	 */
	void setFilePath(String fromUri, String filePath);

	/** Recorded file path of the URI, or "" when there is none. */
	String getFilePath(String fromUri);

	/**
	 * Changes the progress only. The status and the listener are left alone.
	 */
	void setProgress(String fromUri, int progress);

	/**
	 * Progress is set before status, so a listener told of the change already sees the new
	 * progress.
	 */
	void setProgress(String fromUri, int progress, CacheStatus status);

	/**
	 * The map implementation tells the listener only when the new status differs from the old one.
	 */
	void setStatus(String fromUri, CacheStatus status);

	/** Status of the URI, or {@link CacheStatus#NONE} when it has no entry. */
	CacheStatus getStatus(String fromUri);

	void setDownloaded(String fromUri, boolean downloaded);

	/** True when the URI has an entry. */
	boolean contains(String fromUri);

	/** True when the URI has an entry whose file was downloaded. */
	boolean isCached(String fromUri);

	/** Entry of the URI, or {@link CacheItem#empty()} when it has none. */
	CacheItem getItem(String fromUri);
}
