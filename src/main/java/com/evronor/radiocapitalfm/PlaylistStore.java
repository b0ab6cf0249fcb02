/*
 * Writes a Playlist to a private JSON file and reads one back, with one small state machine for
 * both directions. start refuses to run once CANCELLED and otherwise sets RUNNING, and finish and
 * fail set FINISHED or FAILED unless a cancel came in. Cancel is checked between tracks and, in
 * save, again before the file is opened; a call that sees it returns without throwing. A load that
 * returns that way leaves the playlist as it was, and a save writes nothing.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a {@link Playlist} as a JSON file in the app's files folder, stamped with the time it was
 * saved, and loads it back. {@link #state} may be set to CANCELLED from another thread; the load
 * or save then stops and leaves it so.
 */
public class PlaylistStore
{
	/** When the playlist was saved (milliseconds since the epoch). */
	long timestamp;
	/**
	 * Volatile so that a CANCELLED written by another thread is seen at the next check.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Null in a load store until a load succeeds, so save needs a store built with the playlist
	 * constructor.
	 */
	private Playlist playlist;

	/**
	 * A store to load into.
	 */
	public PlaylistStore()
	{
	}

	/**
	 * A store to save this playlist from.
	 */
	public PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Reads the file; throws FileNotFoundException when it is missing, IOException when it cannot
	 * be read or parsed.
	 */
	public void load(Context context, String fileName) throws IOException
	{
		// A store cancelled before the call does nothing and throws nothing.
		if (!start())
			return;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			// A missing file throws FileNotFoundException, an IOException. The branch below
			// rethrows it unchanged, so callers can tell a missing file from a broken one.
			FileInputStream in = context.openFileInput(fileName);
			try
			{
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					bytes.write(buffer, 0, count);
			}
			finally
			{
				in.close();
			}
			// The whole file is read into memory first and then parsed as UTF-8 JSON.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray items = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < items.length(); i++)
			{
				if (state == TaskState.CANCELLED)
					return;
				JSONObject item = items.getJSONObject(i);
				// type is required: a missing one throws JSONException, and an unknown name makes
				// valueOf throw IllegalArgumentException. asset reads as false when absent.
				tracks.add(new AudioItem(string(item, "uri"), string(item, "title"), string(item, "description"),
						string(item, "album"), string(item, "artist"), string(item, "genre"), string(item, "year"),
						AudioItem.Type.valueOf(item.getString("type")), item.optBoolean("asset")));
			}
			// timestamp is required too, and the saved value becomes both this store's timestamp
			// and the playlist's.
			timestamp = json.getLong("timestamp");
			String source = string(json, "source");
			playlist = new Playlist(string(json, "id"), string(json, "name"), string(json, "description"),
					string(json, "image"), timestamp, string(json, "owner"),
					source != null ? PlaylistSource.valueOf(source) : null, tracks);
		}
		catch (JSONException e)
		{
			fail();
			// Wrapping leaves callers a single checked exception type to handle.
			throw new IOException(e);
		}
		catch (IOException e)
		{
			fail();
			throw e;
		}
		// Reached only on success, and a cancel in the meantime keeps CANCELLED.
		finish();
	}

	/**
	 * Writes the playlist to the file, stamped with the current time.
	 */
	public void save(Context context, String fileName) throws IOException
	{
		if (!start())
			return;
		try
		{
			JSONArray tracks = new JSONArray();
			// Track fields are written under the same names load reads, with the type as its enum
			// name.
			for (AudioItem track : playlist.getTracks())
			{
				if (state == TaskState.CANCELLED)
					return;
				tracks.put(new JSONObject().put("uri", track.getUri()).put("title", track.getTitle())
						.put("description", track.getDescription()).put("album", track.getAlbum())
						.put("artist", track.getArtist()).put("genre", track.getGenre()).put("year", track.getYear())
						.put("type", track.getType().name()).put("asset", track.isAsset()));
			}
			// Taken just before the JSON is built, so the file records when it was written.
			timestamp = System.currentTimeMillis();
			// JSONObject.put drops a key whose value is null, so a null source is left out and
			// load then passes null instead of calling valueOf.
			JSONObject json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
					.put("description", playlist.getDescription()).put("image", playlist.getImage())
					.put("owner", playlist.getOwner())
					.put("source", playlist.getSource() != null ? playlist.getSource().name() : null)
					.put("timestamp", timestamp).put("tracks", tracks);
			// This is the last cancel check before the file is opened, so a cancelled save leaves
			// any existing file untouched.
			if (state == TaskState.CANCELLED)
				return;
			// MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (JSONException e)
		{
			fail();
			throw new IOException(e);
		}
		catch (IOException e)
		{
			fail();
			throw e;
		}
		finish();
	}

	/**
	 * The loaded playlist (or the one given to save).
	 */
	public Playlist toPlaylist(Context context)
	{
		return playlist;
	}

	/** A null value is left out of the file, so a missing name reads back as null. */
	private static String string(JSONObject json, String name)
	{
		// For a present key optString returns its text, so a numeric value comes back as its
		// string form.
		return json.isNull(name) ? null : json.optString(name);
	}

	private boolean start()
	{
		// start refuses to run while CANCELLED, so a cancelled store stays idle.
		if (state == TaskState.CANCELLED)
			return false;
		state = TaskState.RUNNING;
		return true;
	}

	private void finish()
	{
		// Neither finish nor fail overwrites CANCELLED, so a cancel stays visible after the call
		// returns.
		if (state != TaskState.CANCELLED)
			state = TaskState.FINISHED;
	}

	private void fail()
	{
		if (state != TaskState.CANCELLED)
			state = TaskState.FAILED;
	}

	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean hasFailed() { return state == TaskState.FAILED; }
}
