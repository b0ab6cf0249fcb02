/*
 * Runs on an IntentService worker, taking the item, its asset folder and the sound type from the
 * intent extras. The type picks the public folder and the IS_RINGTONE, IS_NOTIFICATION and
 * IS_ALARM flags. Before Android 10 the bytes are copied to a file that the MediaStore row points
 * at. From Android 10 on, the row is inserted first and the bytes are streamed into it. Any
 * exception along the way turns the result into an ERROR broadcast carrying the exception text.
 */
package com.evronor.radiocapitalfm;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an item as the default ringtone, notification or alarm sound: copies it (an asset under
 * its folder, or a local file) into the shared folder of that type, registers it with MediaStore
 * and makes it the default. Broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_FOLDER");
		// Without the extra the type defaults to ringtone; a type that is neither notification nor
		// alarm also lands in the ringtones folder.
		int type = intent.getIntExtra("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

		// Starts as the success intent and is swapped for the ERROR intent only in the catch
		// block.
		Intent result = new Intent("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET");
		try {
			String directory = Environment.DIRECTORY_RINGTONES;
			if (type == RingtoneManager.TYPE_NOTIFICATION) {
				directory = Environment.DIRECTORY_NOTIFICATIONS;
			} else if (type == RingtoneManager.TYPE_ALARM) {
				directory = Environment.DIRECTORY_ALARMS;
			}
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			dir.mkdirs();

			InputStream in;
			File out;
			// Asset items are opened from folder + "/" + uri inside the app's assets, and the copy
			// is named after the last path segment of the uri.
			if (item.isAsset()) {
				in = getAssets().open(folder + "/" + item.getUri());
				out = new File(dir, new File(item.getUri()).getName());
			} else {
				// A "file:" URI is reduced to its path; any other value is used as a plain file
				// path.
				String path = item.getUri().startsWith("file:") ? Uri.parse(item.getUri()).getPath() : item.getUri();
				in = new FileInputStream(path);
				out = new File(dir, new File(path).getName());
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			// Since Android 10 MediaStore refuses _data: it places the file itself (RELATIVE_PATH)
			boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
			Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// On this branch the File out only supplies the display name; nothing is written to
			// that path.
			if (scoped) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, out.getName());
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			} else {
				copy(in, new FileOutputStream(out));
				values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
				table = MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath());
				// Deleting any earlier row with the same path keeps a repeated run for one file
				// from leaving duplicate rows.
				getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { out.getAbsolutePath() });
			}
			Uri sound = getContentResolver().insert(table, values);
			if (sound == null) {
				throw new IOException("MediaStore did not take " + out);
			}
			// The row must exist before its output stream can be opened, which is why this branch
			// copies after the insert.
			if (scoped) {
				copy(in, getContentResolver().openOutputStream(sound));
			}

			// The system default for this type now points at the new content URI rather than at a
			// file path.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
		} catch (Exception e) {
			result = new Intent("com.evronor.radiocapitalfm.SetRingtoneService.ERROR");
			result.putExtra("com.evronor.radiocapitalfm.extra.ERROR_MESSAGE", e.toString());
		}
		// An intent carrying a category only matches filters that list it, so receivers must
		// register CATEGORY_DEFAULT to get either broadcast.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, then closes the output before the input, even
	 * when a read or write throws.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
