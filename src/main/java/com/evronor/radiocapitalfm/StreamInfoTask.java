/*
 * Opens an HTTP connection to the stream, reads its headers and at most one metadata block, and
 * returns the six-slot array that onInfoLoaded expects. Only the title, shoutcast and description
 * slots are set. The album, artist and year slots stay null, so the item's own values fill them.
 */
package com.evronor.radiocapitalfm;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's ICY headers, asking with "Icy-MetaData: 1", and the StreamTitle of the
 * first metadata block, which follows icy-metaint bytes of audio. Title is icy-name, shoutcast
 * the StreamTitle, description icy-description followed by icy-genre in parentheses.
 */
class StreamInfoTask extends InfoLoadTask<String>
{
	StreamInfoTask(TrackInfoListener listener)
	{
		super(listener);
	}

	@Override
	String[] load(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(address).openConnection();
		// Without this request header the server sends no icy-metaint and no metadata blocks.
		connection.setRequestProperty("Icy-MetaData", "1");
		try
		{
			DataInputStream in = new DataInputStream(connection.getInputStream());
			String streamTitle = null;
			String metaInt = connection.getHeaderField("icy-metaint");
			// When the header is missing no body bytes are read and the shoutcast slot stays null.
			if (metaInt != null)
			{
				// The block is a length byte (in 16-byte units) and text like StreamTitle='…';
				in.readFully(new byte[Integer.parseInt(metaInt.trim())]);
				// After the metaint audio bytes are skipped, a length byte of 2 reads 32 bytes of
				// metadata, while a byte of 0 reads none and finds no title; readFully throws
				// EOFException if the stream ends first.
				byte[] meta = new byte[in.readUnsignedByte() * 16];
				in.readFully(meta);
				String text = new String(meta, "UTF-8");
				int start = text.indexOf("StreamTitle='");
				// 13 is the length of "StreamTitle='", so the search for the closing "';" starts
				// right after the opening quote; both indices must be found for a title to be
				// taken.
				int end = text.indexOf("';", start + 13);
				if (start >= 0 && end >= 0)
					streamTitle = text.substring(start + 13, end);
			}
			String description = connection.getHeaderField("icy-description");
			String genre = connection.getHeaderField("icy-genre");
			// A description "Hits" and genre "Pop" give "Hits (Pop)", and with no description the
			// result is "(Pop)"; an empty genre leaves the description as it was.
			if (genre != null && genre.length() > 0)
				description = (description != null ? description + " " : "") + "(" + genre + ")";
			return new String[] { connection.getHeaderField("icy-name"), null, null, null, streamTitle, description };
		}
		finally
		{
			// Disconnecting in finally releases the connection whether reading succeeds or throws.
			connection.disconnect();
		}
	}
}
