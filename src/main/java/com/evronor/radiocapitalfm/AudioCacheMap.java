/*
 * Keeps the cache entries in a HashMap keyed by source URI. The setters create an entry on demand
 * through item, while the getters return defaults for unknown URIs and add nothing. Only setStatus
 * tells the listener, and only when the status really changes. The entries cross processes and
 * reach disk through Java serialization, either inside a Parcel or through an ObjectOutputStream.
 */
package com.evronor.radiocapitalfm;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The audio cache index: a map from URI to {@link CacheItem}. It travels as a Parcelable extra
 * to {@link AudioCacheSaver} and back from {@link AudioCacheLoader}, and is written to the cache
 * file with {@link #writeTo(OutputStream)}. The listener is not written.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	/** The empty map; the service replaces it with a fresh map in onCreate. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * URIs are used exactly as given as keys, so two spellings of one address make two entries.
	 */
	private HashMap<String, CacheItem> items;
	/**
	 * Held only in memory. While it is null, status changes happen without notice.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	private AudioCacheMap(HashMap<String, CacheItem> items) {
		this.items = items;
	}

	/** Returns the entry of the URI, adding a new one if it has none. */
	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = CacheItem.empty();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * @return The app's cache folder on external storage.
	 */
	@Override
	public String getCacheDirPath() {
		// The path is built from the external storage root and is the same for every URI. Nothing
		// in this class creates the folder.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.evronor.radiocapitalfm/cache/audio";
	}

	@Override
	public String createFilePath(String fromUri) {
		return getCacheDirPath() + "/" + getFileName(fromUri);
	}

	/**
	 * @return The hash of the URI in hex, with the URI's file extension if it has one.
	 */
	@Override
	public String getFileName(String fromUri) {
		// getFileExtensionFromUrl gives an empty string when there is no extension. For example, a
		// URI whose hashCode is -100 and which ends in .mp3 gives ffffff9c.mp3, and without an
		// extension it gives just ffffff9c.
		String extension = MimeTypeMap.getFileExtensionFromUrl(fromUri);
		String name = Integer.toHexString(fromUri.hashCode());
		return extension.length() > 0 ? name + "." + extension : name;
	}

	@Override
	public void setFilePath(String fromUri, String filePath) {
		item(fromUri).filePath = filePath;
	}

	@Override
	public String getFilePath(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URI gets an empty string rather than null, the same as a new CacheItem.
		return item != null ? item.filePath : "";
	}

	@Override
	public void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	@Override
	public void setProgress(String fromUri, int progress, CacheStatus status) {
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	/**
	 * Sets the status and tells the listener when it differs from the previous one.
	 */
	@Override
	public void setStatus(String fromUri, CacheStatus status) {
		CacheItem item = item(fromUri);
		// Enum values can be compared by identity. Setting the same status twice sends no second
		// event.
		if (item.status != status) {
			item.status = status;
			if (listener != null)
				listener.onStatusChanged(fromUri, status);
		}
	}

	@Override
	public CacheStatus getStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item.status : CacheStatus.NONE;
	}

	@Override
	public void setDownloaded(String fromUri, boolean downloaded) {
		item(fromUri).downloaded = downloaded;
	}

	@Override
	public boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public boolean isCached(String fromUri) {
		// Only the downloaded flag counts here. A QUEUED or DOWNLOADING entry is not cached.
		CacheItem item = items.get(fromUri);
		return item != null && item.downloaded;
	}

	@Override
	public CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// The empty item returned for an unknown URI is not stored, so changing it does not change
		// the map. Use the setters to create an entry.
		return item != null ? item : CacheItem.empty();
	}

	/** Writes the entries to the stream (a cache file). */
	public void writeTo(OutputStream out) throws IOException {
		// The stream is flushed but not closed. The caller owns out and closes it, as
		// AudioCacheSaver does.
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(items);
		objectOut.flush();
	}

	/** Reads a map written by {@link #writeTo(OutputStream)}; it has no listener. */
	@SuppressWarnings("unchecked")
	public static AudioCacheMap readFrom(InputStream in) throws IOException, ClassNotFoundException {
		return new AudioCacheMap((HashMap<String, CacheItem>) new ObjectInputStream(in).readObject());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole map is written as one Serializable, so parcels and the cache file use the same
		// Java serialization of CacheItem.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in) {
			// Mirrors writeToParcel: a single readSerializable gives back the map, and the new
			// object has no listener.
			return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
