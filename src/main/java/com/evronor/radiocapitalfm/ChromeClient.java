/*
 * Forwards WebView load progress to Facebook43155. Any value below 100 shows the progress
 * indicator, and 100 hides it.
 */
package com.evronor.radiocapitalfm;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Spins the web page screen's refresh item until a page has loaded fully.
 */
public class ChromeClient extends WebChromeClient {
	private final Facebook43155 activity;

	public ChromeClient(Facebook43155 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress runs from 0 to 100, so only a fully loaded page hides the indicator; a new load
		// shows it again.
		if (newProgress < 100) {
			activity.showProgress();
		} else {
			activity.hideProgress();
		}
	}
}
