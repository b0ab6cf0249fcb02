/*
 * Holds one station's tracks and the cursor that playback moves. currentIndex starts at -1, is
 * moved by setCurrentIndex, previous and next, and is read through getCurrentItem; mode, repeat
 * mode and state are plain settable fields. isSame compares playlists by id, and contentEquals
 * compares them track by track. isExpandable lets callers tell from the resource arrays alone
 * whether PlaylistExpander must fetch anything first.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with its play order, repeat mode, current track and player state.
 * Its id is the station's folder, so two copies of one station's list are the same playlist.
 */
public class Playlist
{
	private final String id;
	private final String name;
	private final String description;
	private final String image;
	private final long timestamp;
	private final String owner;
	private final PlaylistSource source;
	/**
	 * The list is kept as given, not copied. If the caller changes it, size and indexes change
	 * with it.
	 */
	private final List<AudioItem> tracks;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * -1 means no current track, and getCurrentItem then returns null.
	 */
	private int currentIndex = -1;
	/**
	 * Each playlist has its own generator, used only by shuffle in next.
	 */
	private final Random random = new Random();

	Playlist(String id, String name, String description, String image, long timestamp, String owner,
			PlaylistSource source, List<AudioItem> tracks)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.image = image;
		this.timestamp = timestamp;
		this.owner = owner;
		this.source = source;
		this.tracks = tracks;
	}

	/**
	 * True when a station's entries include a .pls or .m3u playlist, which must be expanded into
	 * its streams before it can be played.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < files.length; i++)
		{
			// An entry counts if its type name is PLAYLIST or its address ends in .pls or .m3u.
			// When the types array is shorter than files, the extra entries are judged by address
			// alone.
			if ((i < types.length && AudioItem.Type.fromName(types[i]) == AudioItem.Type.PLAYLIST)
					|| PlaylistExpander.isPlaylistFile(files[i]))
				return true;
		}
		return false;
	}

	/**
	 * Called before contentEquals; a playlist keeps nothing that needs refreshing first.
	 */
	static void prepareComparison()
	{
	}

	String getId() { return id; }
	String getName() { return name; }
	String getDescription() { return description; }
	String getImage() { return image; }
	long getTimestamp() { return timestamp; }
	String getOwner() { return owner; }
	PlaylistSource getSource() { return source; }
	List<AudioItem> getTracks() { return tracks; }

	/**
	 * The folder that asset tracks are read from.
	 */
	String getFolder()
	{
		return id;
	}

	int size()
	{
		return tracks.size();
	}

	boolean isValidIndex(int index)
	{
		return index >= 0 && index < tracks.size();
	}

	AudioItem getItem(int index)
	{
		// Indexes out of range, -1 included, give null instead of throwing.
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	int getCurrentIndex()
	{
		return currentIndex;
	}

	void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	boolean isCurrent(int index)
	{
		// -1 is never current, even while currentIndex is itself -1.
		return index != -1 && index == currentIndex;
	}

	/**
	 * The key the audio cache files a track under: its address.
	 */
	String getCacheKey(int index)
	{
		AudioItem item = getItem(index);
		// Null for an invalid index, so callers must handle having no key.
		return item != null ? item.getUri() : null;
	}

	int indexOf(AudioItem item)
	{
		return tracks.indexOf(item);
	}

	int indexOf(String uri)
	{
		// A null uri matches nothing and gives -1.
		for (int i = 0; i < tracks.size(); i++)
			if (uri != null && uri.equals(tracks.get(i).getUri()))
				return i;
		return -1;
	}

	/**
	 * The same station's playlist, whichever copy.
	 */
	boolean isSame(Playlist other)
	{
		// Two copies that both have a null id count as the same only when they are one object.
		return other != null && (other == this || (id != null && id.equals(other.id)));
	}

	/**
	 * The same tracks in the same order.
	 */
	boolean contentEquals(Playlist other)
	{
		// Compares position by position with AudioItem.isSame, so the same tracks in another order
		// are not equal.
		if (other == null || other.tracks.size() != tracks.size())
			return false;
		for (int i = 0; i < tracks.size(); i++)
			if (!AudioItem.isSame(tracks.get(i), other.tracks.get(i)))
				return false;
		return true;
	}

	PlaylistMode getPlaylistMode() { return mode; }
	void setPlaylistMode(PlaylistMode mode) { this.mode = mode; }
	RepeatMode getRepeatMode() { return repeatMode; }
	void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }
	PlaybackState getState() { return state; }
	void setState(PlaybackState state) { this.state = state; }

	/**
	 * Moves to the track before the current one, wrapping to the last.
	 */
	void previous()
	{
		if (tracks.isEmpty())
			return;
		// From -1 or 0 it wraps to the last track: with 5 tracks, 0 goes to 4 and 3 goes to 2.
		// Shuffle and repeat mode are ignored here.
		currentIndex = currentIndex <= 0 ? tracks.size() - 1 : currentIndex - 1;
	}

	/**
	 * Moves on by the play order and repeat mode. At the end of a track ONE_TRACK keeps the
	 * track; at the end of the list only ALL_TRACKS (or a user's request) wraps to the start.
	 * Returns false when there is no next track.
	 */
	boolean next(TrackAdvance advance)
	{
		if (tracks.isEmpty())
			return false;
		// An automatic advance under ONE_TRACK leaves the index as it is, so the same track plays
		// again. A manual skip, or no valid current track, falls through.
		if (advance == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return true;
		if (mode == PlaylistMode.SHUFFLE)
		{
			// Shuffle may pick the current track again and always returns true, so shuffled play
			// never reports an end.
			currentIndex = random.nextInt(tracks.size());
			return true;
		}
		// With 3 tracks, index 1 goes to 2, and index -1 (nothing current) goes to 0.
		if (currentIndex + 1 < tracks.size())
		{
			currentIndex++;
			return true;
		}
		// At the last track, a manual skip or ALL_TRACKS wraps to 0. Any other automatic advance
		// returns false and leaves the index on the last track.
		if (advance == TrackAdvance.MANUAL || repeatMode == RepeatMode.ALL_TRACKS)
		{
			currentIndex = 0;
			return true;
		}
		return false;
	}
}
