/*
 * Runs a subclass's load on the AsyncTask background thread and hands the result to the listener
 * on the main thread. A null result from doInBackground is the only failure signal.
 */
package com.evronor.radiocapitalfm;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the track-info tasks. load runs in the background and returns the fields in the
 * screens' order: title, album, artist, year, shoutcast, description (null where unknown). The
 * listener gets them, or its error path after an IOException or RuntimeException. A cancelled
 * task reports nothing.
 */
abstract class InfoLoadTask<P> extends AsyncTask<P, Void, String[]>
{
	private final TrackInfoListener listener;

	InfoLoadTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	abstract String[] load(P source) throws IOException;

	@Override
	protected String[] doInBackground(P... params)
	{
		try
		{
			// Only the first parameter is used, so execute must be given at least one.
			return load(params[0]);
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			// Null sends onPostExecute to onInfoFailed, as does a load that returns null itself.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] info)
	{
		if (info != null)
			listener.onInfoLoaded(info);
		else
			listener.onInfoFailed();
	}
}
