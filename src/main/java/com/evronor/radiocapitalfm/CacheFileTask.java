/*
 * One-shot AsyncTask: the delete runs on a background thread, and the result reaches the callback
 * on the main thread.
 */
package com.evronor.radiocapitalfm;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the cached file at the path passed to execute, then tells its
 * {@link CacheFileCallback} whether the file was deleted.
 */
public class CacheFileTask extends AsyncTask<String, Void, Boolean> {
	private final CacheFileCallback callback;

	public CacheFileTask(CacheFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used. File.delete also returns false when the file is already
		// gone.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileDeleted(deleted);
	}
}
