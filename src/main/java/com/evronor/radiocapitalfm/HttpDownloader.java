/*
 * Opens and streams HTTP downloads for FileDownloader. openConnection prepares the connection with
 * a timeout chosen by scheme, and hasUnacceptableContentType lets the caller reject a response by
 * MIME type. download then copies the body into a file, checking the task's cancelled flag between
 * blocks. The file survives only when the copy ran to the end without a cancel.
 */
package com.evronor.radiocapitalfm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP helpers of {@link FileDownloader}.
 */
public class HttpDownloader {
	/**
	 * Opens a connection to the URI with the Accept header (if any) and the timeout of its scheme.
	 * @param unused Not used.
	 */
	public static HttpURLConnection openConnection(String uri, String acceptHeader, String unused, int httpTimeout, int httpsTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		// HTTPS connections are HttpsURLConnection instances, so the scheme picks the timeout, and
		// connect and read both use that one value.
		int timeout = connection instanceof HttpsURLConnection ? httpsTimeout : httpTimeout;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if (acceptHeader != null)
			connection.setRequestProperty("Accept", acceptHeader);
		return connection;
	}

	/**
	 * @return True when the response's MIME type (without parameters) is one of the types given.
	 */
	public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<?> unacceptableMimeTypes) {
		String contentType = connection.getContentType();
		if (contentType == null)
			return false;
		// Parameters are cut off and the rest is trimmed and lowercased: "Audio/MPEG; charset=x"
		// becomes "audio/mpeg", so the collection must hold lowercase types. A missing header
		// never counts as unacceptable.
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0)
			contentType = contentType.substring(0, semicolon);
		return unacceptableMimeTypes.contains(contentType.trim().toLowerCase());
	}

	/**
	 * Streams the response to the file, reporting progress through the task after each block.
	 * Stops when the task is cancelled; a cancelled or failed download leaves no file, so it is
	 * not later taken for a complete one.
	 */
	public static void download(HttpURLConnection connection, File out, DownloadTask task) throws IOException {
		// Set only after the loop ends without a cancel. Any exception or cancel leaves it false,
		// and the outer finally then deletes the partial file.
		boolean complete = false;
		try {
			InputStream in = connection.getInputStream();
			OutputStream fileOut = new FileOutputStream(out);
			try {
				// getContentLength gives -1 when the server sends no length, and that -1 is passed
				// on to onProgress as the unknown total.
				long total = connection.getContentLength();
				long progress = 0;
				byte[] buffer = new byte[8192];
				int count;
				// The flag is checked before each read, so a cancel takes effect after at most one
				// more 8192-byte block.
				while (!task.cancelled && (count = in.read(buffer)) != -1) {
					fileOut.write(buffer, 0, count);
					progress += count;
					task.onProgress(progress, total);
				}
				// A cancel that arrives after the last read still counts as incomplete, so the
				// file is removed.
				complete = !task.cancelled;
			} finally {
				fileOut.close();
				in.close();
			}
		} finally {
			connection.disconnect();
			if (!complete)
				out.delete();
		}
	}
}
