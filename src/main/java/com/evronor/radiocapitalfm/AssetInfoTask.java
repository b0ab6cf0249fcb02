/*
 * An InfoLoadTask for tracks stored in the app's assets. load points a MediaMetadataRetriever at
 * the descriptor's byte range and lets UriInfoTask.read pick out the track fields.
 */
package com.evronor.radiocapitalfm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads an asset's metadata through its file descriptor, which it closes.
 */
class AssetInfoTask extends InfoLoadTask<AssetFileDescriptor>
{
	AssetInfoTask(TrackInfoListener listener)
	{
		super(listener);
	}

	@Override
	String[] load(AssetFileDescriptor afd) throws IOException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// An asset can sit inside a larger file, so the offset and length are needed to read
			// only its bytes.
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return UriInfoTask.read(retriever);
		}
		finally
		{
			// The retriever and the descriptor are both released even when reading throws.
			retriever.release();
			afd.close();
		}
	}
}
