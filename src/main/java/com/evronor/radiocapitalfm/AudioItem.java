/*
 * Immutable description of one playlist entry. It is built from the stations' string arrays, or
 * from a Parcel when it travels in an Intent. Its type and asset flag decide how AudioService
 * opens it, whether it can be cached and whether its address is shown.
 */
package com.evronor.radiocapitalfm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: a live stream, an audio file at an address, or an asset under the
 * playlist's folder.
 */
public class AudioItem implements Parcelable
{
	/**
	 * The kinds of entry named in the stations' track_types arrays ("asset" is a FILE held in the
	 * app's assets).
	 */
	public enum Type
	{
		FILE, STREAM, PLAYLIST, LINK;

		public boolean isLiveStream()
		{
			return this == STREAM;
		}

		static Type fromName(String name)
		{
			// Case is ignored. Any other name, including "file", "asset", null or an unknown word,
			// becomes FILE.
			if ("stream".equalsIgnoreCase(name))
				return STREAM;
			if ("playlist".equalsIgnoreCase(name))
				return PLAYLIST;
			if ("link".equalsIgnoreCase(name))
				return LINK;
			return FILE;
		}
	}

	private final String uri;
	private final String title;
	private final String description;
	private final String album;
	private final String artist;
	private final String genre;
	private final String year;
	private final Type type;
	private final boolean asset;

	public AudioItem(String uri, String title, String description, String album, String artist,
			String genre, String year, Type type, boolean asset)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.album = album;
		this.artist = artist;
		this.genre = genre;
		this.year = year;
		this.type = type;
		this.asset = asset;
	}

	/**
	 * An entry of the stations' arrays: typeName is one of file, asset, stream, playlist, link.
	 */
	AudioItem(String uri, String title, String description, String typeName)
	{
		// Example: typeName "Asset" gives type FILE with asset true, and "stream" gives STREAM
		// with asset false. album, artist, genre and year stay null.
		this(uri, title, description, null, null, null, null, Type.fromName(typeName), "asset".equalsIgnoreCase(typeName));
	}

	public String getUri() { return uri; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getAlbum() { return album; }
	public String getArtist() { return artist; }
	public String getGenre() { return genre; }
	public String getYear() { return year; }
	public Type getType() { return type; }
	public boolean isAsset() { return asset; }

	/**
	 * Only files fetched from an address can be downloaded into the cache.
	 */
	public boolean isCacheable()
	{
		return type == Type.FILE && !asset;
	}

	/**
	 * Web links show their address after their details.
	 */
	public boolean showsUri()
	{
		return type == Type.LINK;
	}

	/**
	 * The same object, or two items with the same address.
	 */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		if (a == b)
			return true;
		// Two separate items without a URI never count as the same. Title and type are not
		// compared.
		return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the read order in CREATOR exactly, so a new field has to go
		// in the same place in both.
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(genre);
		dest.writeString(year);
		// The type is stored by its enum name and read back with valueOf, so the constant names
		// must stay stable.
		dest.writeString(type.name());
		dest.writeInt(asset ? 1 : 0);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments from left to right, which reads the fields in the same
			// order writeToParcel wrote them.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()), in.readInt() != 0);
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
