/*
 * Turns a download started in the web page screen's WebView into a VIEW intent for the link,
 * started from that screen.
 */
package com.evronor.radiocapitalfm;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link of the web page screen on to the system.
 */
public class WebDownloadListener implements DownloadListener {
	private final Facebook43155 activity;

	public WebDownloadListener(Facebook43155 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used, and the system picks whichever app handles it; the user agent,
		// disposition, type and length are ignored.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
