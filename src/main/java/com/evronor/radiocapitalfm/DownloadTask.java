/*
 * Ties one download to its source address, so progress counts from the copy loop in
 * HttpDownloader.download reach FileDownloader tagged with that address.
 */
package com.evronor.radiocapitalfm;

/**
 * One download of {@link FileDownloader}: reports its progress through
 * {@link FileDownloader#broadcastProgress} and is stopped by setting {@link #cancelled}.
 */
public class DownloadTask {
	private final FileDownloader downloader;
	/**
	 * Each progress broadcast is tagged with this address, so receivers can tell which download
	 * the numbers belong to.
	 */
	private final String fromUri;
	/** Set to stop {@link HttpDownloader#download}. */
	volatile boolean cancelled;

	public DownloadTask(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/**
	 * @param progressBytes Bytes written so far.
	 * @param totalBytes Length of the file, or -1 when unknown.
	 */
	void onProgress(long progressBytes, long totalBytes) {
		downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
	}
}
