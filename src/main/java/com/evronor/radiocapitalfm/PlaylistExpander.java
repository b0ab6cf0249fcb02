/*
 * Collects a station's entries and settings through chained setters, then build turns them into a
 * Playlist. Each .pls or .m3u entry is replaced by the streams fetched from its address. State
 * moves from PENDING to RUNNING and then to FINISHED or FAILED. cancel sets CANCELLED from any
 * thread; build and fetch check it between steps, so a cancelled build returns null and keeps
 * CANCELLED.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a station's {@link Playlist}: the screens build it from their arrays, and the playlist
 * manager expands it, fetching each .pls/.m3u entry over HTTP and putting the streams it lists in
 * its place. build() runs the network part on the caller's thread; cancel() may come from another.
 */
public class PlaylistExpander
{
	/**
	 * A server slower than these timeouts makes the fetch throw, and the whole build then returns
	 * null.
	 */
	private static final int CONNECT_TIMEOUT_MILLISECS = 10000;
	private static final int READ_TIMEOUT_MILLISECS = 15000;
	/** A PLS line such as File1=..., Title1=... or NumberOfEntries=... */
	private static final Pattern PLS_LINE = Pattern.compile("^([A-Za-z]+)(\\d*)\\s*=\\s*(.*)$");

	private String id;
	private String name;
	private String description;
	private String image;
	/**
	 * Defaults to the time the expander was created, unless withTimestamp overrides it.
	 */
	private long timestamp = System.currentTimeMillis();
	private String owner;
	private PlaylistSource source;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Entries keep the order they were added in, and build keeps that order, putting each playlist
	 * entry's streams where the entry stood.
	 */
	private final List<AudioItem> entries = new ArrayList<AudioItem>();
	/**
	 * Volatile so that a cancel written by another thread is seen at build's next check.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * The screens' builder; its tracks come from setTracks.
	 */
	public PlaylistExpander(Context context)
	{
	}

	/**
	 * The manager's expander for the playlist with this id (its folder) and name.
	 */
	public PlaylistExpander(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/**
	 * Replaces the id, which the built Playlist uses both as its identity and as its asset folder.
	 */
	public PlaylistExpander setFolder(String folder) { id = folder; return this; }
	public PlaylistExpander setSource(PlaylistSource source) { this.source = source; return this; }
	public PlaylistExpander setPlaylistMode(PlaylistMode mode) { this.mode = mode; return this; }
	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; return this; }
	public PlaylistExpander setOwner(String owner) { this.owner = owner; return this; }
	public PlaylistExpander withDescription(String description) { this.description = description; return this; }
	public PlaylistExpander withTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
	public PlaylistExpander withImage(String image) { this.image = image; return this; }

	/**
	 * Adds the entries of the station's string arrays (files, titles, descriptions, types).
	 */
	public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId)
	{
		Resources resources = context.getResources();
		// The four arrays are paired by index. Titles, descriptions or types shorter than files
		// give null at the missing positions.
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	/**
	 * Adds tracks that are already items (those of an expandable type are expanded too).
	 */
	public PlaylistExpander withTracks(List<AudioItem> tracks)
	{
		// Items are added as they are, and build decides later which ones to expand.
		entries.addAll(tracks);
		return this;
	}

	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		// The files array sets the count, so extra values in the other arrays are ignored.
		for (int i = 0; i < files.length; i++)
			entries.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), at(types, i)));
		return this;
	}

	/**
	 * The playlist, with each playlist entry replaced by its streams; null when a fetch fails or
	 * yields nothing, or when cancelled. With no entries it is an empty playlist.
	 */
	public Playlist build()
	{
		// A cancel before build starts returns null without touching the network.
		if (state == TaskState.CANCELLED)
			return null;
		state = TaskState.RUNNING;
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try
		{
			for (AudioItem entry : entries)
			{
				// Either test marks an entry for expansion, so an .m3u address with another type
				// name is still fetched.
				if (entry.getType() == AudioItem.Type.PLAYLIST || isPlaylistFile(entry.getUri()))
				{
					List<AudioItem> streams = fetch(entry);
					// Checked after each fetch, because fetch stops reading on cancel and may
					// return a partial list.
					if (state == TaskState.CANCELLED)
						return null;
					// An empty fetch fails the whole build instead of skipping the entry.
					if (streams.isEmpty())
						throw new IOException("No streams in " + entry.getUri());
					tracks.addAll(streams);
				}
				else
					tracks.add(entry);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A build that is cancelled and then fails keeps CANCELLED, so callers see the cancel
			// rather than a failure.
			if (state != TaskState.CANCELLED)
				state = TaskState.FAILED;
			return null;
		}
		Playlist playlist = new Playlist(id, name, description, image, timestamp, owner, source, tracks);
		playlist.setPlaylistMode(mode);
		playlist.setRepeatMode(repeatMode);
		// A cancel arriving just before the return turns FINISHED into CANCELLED, and the final
		// check then discards the playlist.
		if (state != TaskState.CANCELLED)
			state = TaskState.FINISHED;
		return state == TaskState.CANCELLED ? null : playlist;
	}

	/**
	 * Reads a PLS (FileN/TitleN) or M3U (#EXTINF title, then the address) playlist into streams.
	 */
	private List<AudioItem> fetch(AudioItem entry) throws IOException
	{
		URL url = new URL(entry.getUri());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLISECS);
		connection.setReadTimeout(READ_TIMEOUT_MILLISECS);
		// TreeMaps sort PLS entries by number, so File10 follows File2 whatever order the file
		// lists them in.
		Map<Integer, String> plsFiles = new TreeMap<Integer, String>();
		Map<Integer, String> plsTitles = new TreeMap<Integer, String>();
		List<AudioItem> streams = new ArrayList<AudioItem>();
		try
		{
			// Any status other than 200 fails this fetch and, through build, the whole playlist.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String title = null;
			String line;
			// The cancel flag is checked before each line, and build drops the partial result a
			// cancelled fetch returns.
			while ((line = reader.readLine()) != null && state != TaskState.CANCELLED)
			{
				line = line.trim();
				Matcher m = PLS_LINE.matcher(line);
				if (m.matches())
				{
					// A key without digits, such as File=, is stored under 0. NumberOfEntries and
					// other keys match the pattern but are ignored.
					int n = m.group(2).length() > 0 ? Integer.parseInt(m.group(2)) : 0;
					if ("file".equalsIgnoreCase(m.group(1)))
						plsFiles.put(n, m.group(3));
					else if ("title".equalsIgnoreCase(m.group(1)))
						plsTitles.put(n, m.group(3));
				}
				else if (line.toUpperCase().startsWith("#EXTINF"))
					title = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
				else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("["))
				{
					streams.add(stream(new URL(url, line).toString(), title, entry));
					title = null;
				}
			}
		}
		finally
		{
			connection.disconnect();
		}
		// PLS streams come after any M3U lines, in FileN order, and a FileN without a TitleN takes
		// the entry's title.
		for (Map.Entry<Integer, String> file : plsFiles.entrySet())
			streams.add(stream(new URL(url, file.getValue()).toString(), plsTitles.get(file.getKey()), entry));
		return streams;
	}

	private static AudioItem stream(String uri, String title, AudioItem entry)
	{
		// Every stream keeps the entry's description and gets the type "stream". A missing or
		// empty title falls back to the entry's title.
		return new AudioItem(uri, title != null && title.length() > 0 ? title : entry.getTitle(), entry.getDescription(), "stream");
	}

	private static String at(String[] array, int index)
	{
		// Covers null arrays and arrays shorter than files.
		return array != null && index < array.length ? array[index] : null;
	}

	/**
	 * True for the address of a .pls or .m3u playlist.
	 */
	static boolean isPlaylistFile(String uri)
	{
		if (uri == null)
			return false;
		String lower = uri.toLowerCase();
		// The test ignores case, so ".../LIST.PLS" counts too.
		return lower.endsWith(".pls") || lower.endsWith(".m3u");
	}

	public void cancel()
	{
		// Takes effect at build's next check. It also overwrites FINISHED or FAILED, so
		// isCancelled then reports true.
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
}
