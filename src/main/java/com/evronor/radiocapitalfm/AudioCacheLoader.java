/*
 * Each request runs on the IntentService worker thread, one at a time, and the answer comes back
 * only as a broadcast.
 */
package com.evronor.radiocapitalfm;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileInputStream;

/**
 * Reads the {@link AudioCacheMap} from the file named by {@link AudioCacheService#EXTRA_FILENAME}
 * in the app's files folder and broadcasts LOADED with the filename and the map (extra.AUDIO_CACHE)
 * to {@link AudioCacheService.AudioCacheLoaderReceiver}, or ERROR with the filename when the file
 * is missing or unreadable.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename is put in before the try, so an ERROR reply still says which file failed.
		result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		try {
			FileInputStream in = openFileInput(filename);
			try {
				result.putExtra("com.evronor.radiocapitalfm.extra.AUDIO_CACHE", AudioCacheMap.readFrom(in));
			} finally {
				// Closing in finally frees the stream even when the read fails, and the read's
				// exception still reaches the catch below.
				in.close();
			}
			result.setAction("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.LOADED");
		} catch (Exception e) {
			// Catching Exception covers a missing file, IOException and ClassNotFoundException
			// from readFrom, and a ClassCastException when the file holds some other type.
			e.printStackTrace();
			result.setAction("com.evronor.radiocapitalfm.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(result);
	}
}
