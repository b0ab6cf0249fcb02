/*
 * Save requests are handled one at a time on the IntentService worker thread. The map arrives as a
 * Parcelable extra and is written with AudioCacheMap.writeTo. The result goes out through
 * broadcast, which always carries the filename.
 */
package com.evronor.radiocapitalfm;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the {@link AudioCacheMap} passed in extra.AUDIO_CACHE to the file named by
 * {@link AudioCacheService#EXTRA_FILENAME} in the app's files folder, then broadcasts SAVED or
 * ERROR with that filename to {@link AudioCacheService.AudioCacheSaverReceiver}.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.evronor.radiocapitalfm.extra.AUDIO_CACHE");
		try {
			// MODE_PRIVATE replaces any earlier file of this name, so the file holds only the
			// entries passed now.
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				cache.writeTo(out);
			} finally {
				// The stream is closed here because writeTo only flushes it.
				out.close();
			}
			broadcast("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.SAVED", filename);
		} catch (IOException e) {
			// Only IOException is caught here. The reply keeps the filename so the receiver can
			// tell which save failed.
			e.printStackTrace();
			broadcast("com.evronor.radiocapitalfm.AudioCacheSaver.broadcast.ERROR", filename);
		}
	}

	private void broadcast(String action, String filename) {
		Intent intent = new Intent(action);
		// An intent matches a filter only if the filter lists all of its categories, so receivers
		// must declare CATEGORY_DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
}
