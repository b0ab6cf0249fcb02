/*
 * Downloads one URL per queued intent on the IntentService worker thread, saving either to the
 * given file or to a file in the given directory whose name is guessed from the URL. Progress is
 * reported as broadcasts: DOWNLOADING before the transfer, then DOWNLOADED, CANCELLED or ERROR,
 * with PROGRESS available to the download task. A CANCEL intent is acted on in onStartCommand on
 * the main thread, which sets volatile flags on the service and on the active DownloadTask that
 * the worker reads. The fields fromUri, cancelled and activeTask are the state the two threads
 * share.
 */
package com.evronor.radiocapitalfm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL is handled in onStartCommand; queued here it has no TO_PATH and would be answered with ERROR.
		if ("com.evronor.radiocapitalfm.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		// Kept in a field so a CANCEL arriving on the main thread can be matched against the
		// download in progress.
		fromUri = intent.getStringExtra("com.evronor.radiocapitalfm.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.evronor.radiocapitalfm.extra.TO_PATH");
		String acceptHeaderValue = intent.getStringExtra("com.evronor.radiocapitalfm.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.evronor.radiocapitalfm.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true, so an existing file is replaced unless the sender opts out.
		boolean overwrite = intent.getBooleanExtra("com.evronor.radiocapitalfm.extra.OVERWRITE", true);

		// This ERROR may carry a null FROM_URI when the URI itself was missing.
		if (fromUri == null || toPath == null) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File toFile = downloadFile(fromUri, toPath, acceptHeaderValue, unacceptableMimeTypes, overwrite);

		// A null result with no cancel sends nothing here. IOException failures were already
		// broadcast as ERROR inside downloadFile.
		if (cancelled) {
			broadcastCancelled(fromUri);
		} else if (toFile != null) {
			boolean autoPlay = intent.getBooleanExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", false);
			broadcastDownloaded(fromUri, toFile.getAbsolutePath(), autoPlay);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.evronor.radiocapitalfm.FileDownloader.action.CANCEL")) {
				String uri = intent.getStringExtra("com.evronor.radiocapitalfm.extra.FROM_URI");
				if (uri == null || (uri.length() > 0 && uri.equals(fromUri))) {
					// Stop the download
					cancelled = true;
					if (activeTask != null) {
						activeTask.cancelled = true;
					}

					// The broadcast names the download in progress, not the URI from the cancel
					// intent.
					broadcastCancelled(fromUri);

					// Now call stopSelf to stop the service
					stopSelf();
				}
			}
		}

		// The super call still queues the intent, which is why onHandleIntent skips CANCEL
		// actions.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Flags the active task so a transfer still running on the worker can stop once the
		// service goes away.
		cancelled = true;
		if (activeTask != null) {
			activeTask.cancelled = true;
		}

		super.onDestroy();
	}

	private File downloadFile(String fromUri, String toPath, String acceptHeaderValue, Collection unacceptableMimeTypes, boolean overwrite) {
		if (fromUri == null) {
			return null;
		}

		if (toPath == null) {
			return null;
		}

		File out = new File(toPath);
		// For a directory the name comes from the URL, so "/sdcard/Music" with ".../ep1.mp3" gives
		// "/sdcard/Music/ep1.mp3". An undeterminable name throws instead of broadcasting.
		if (out.isDirectory()) {
			String outFilename = URLUtil.guessFileName(fromUri, null, null);
			if (outFilename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			out = new File(out, outFilename);
		}

		// An existing file with overwrite off is returned without any network access and is still
		// reported as DOWNLOADED.
		if (!overwrite && out.exists()) {
			return out;
		}

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A full wifi lock is held for the transfer. Because it is not reference counted, one
		// release frees it. If acquiring fails, the error is only logged and the download goes
		// ahead.
		WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-" + TAG);

		try {
			if (wl != null) {
				wl.setReferenceCounted(false);
				try {
					wl.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}

			broadcastDownloading(fromUri, out.getAbsolutePath());

			// activeTask is assigned before the connection opens so that a cancel or onDestroy can
			// reach it during the transfer.
			activeTask = new DownloadTask(this, fromUri);
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeaderValue, null, HTTP_TIMEOUT, HTTPS_TIMEOUT);
			// A null connection falls through to return null without any broadcast.
			if (connection != null) {
				// The content type is checked before any bytes are written. A match is turned into
				// a FileNotFoundException, so the catch below broadcasts it as ERROR.
				if (unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}

				HttpDownloader.download(connection, out, activeTask);
				return out;
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
		} finally {
			// Runs on every exit, including thrown runtime exceptions, so the lock is never left
			// held.
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
		}

		return null;
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", fromUri);
		intent.putExtra("com.evronor.radiocapitalfm.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		sendBroadcast(intent);
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", fromUri);
		intent.putExtra("com.evronor.radiocapitalfm.extra.TO_PATH", toPath);
		intent.putExtra("com.evronor.radiocapitalfm.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	/**
	 * Package visible so that code outside this class can report byte counts for the current URI.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", fromUri);
		intent.putExtra("com.evronor.radiocapitalfm.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.evronor.radiocapitalfm.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	private void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.evronor.radiocapitalfm.FileDownloader.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evronor.radiocapitalfm.extra.FROM_URI", fromUri);
		intent.putExtra("com.evronor.radiocapitalfm.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	private volatile boolean cancelled;
	private volatile String fromUri;
	DownloadTask activeTask;
	private static final String TAG = FileDownloader.class.getSimpleName();
	/**
	 * Separate connect timeouts for plain and secure URLs, passed to openConnection.
	 */
	private static final int HTTP_TIMEOUT = 30000;
	private static final int HTTPS_TIMEOUT = 60000;
}
