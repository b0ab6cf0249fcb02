/*
 * Opens the address with MediaMetadataRetriever, extracts four tags and returns them in the
 * six-slot order TrackInfoListener expects.
 */
package com.evronor.radiocapitalfm;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a file's metadata from its address.
 */
class UriInfoTask extends InfoLoadTask<String>
{
	UriInfoTask(TrackInfoListener listener)
	{
		super(listener);
	}

	@Override
	String[] load(String uri) throws IOException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// The overload that takes a header map is given an empty map, so the address is opened
			// with no extra request headers.
			retriever.setDataSource(uri, new HashMap<String, String>());
			return read(retriever);
		}
		finally
		{
			// release runs even when setDataSource throws, freeing the retriever's native
			// resources.
			retriever.release();
		}
	}

	/**
	 * Title, album, artist and year, in the screens' order; no shoutcast or description.
	 */
	static String[] read(MediaMetadataRetriever retriever)
	{
		// extractMetadata returns null for a missing tag, and TrackInfoListener then takes the
		// item's own value; the last two slots are always null, so the description comes from the
		// item.
		return new String[] {
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), null, null };
	}
}
