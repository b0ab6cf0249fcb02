/*
 * Hooks into WebView page loading for Facebook43155. Returning false lets the WebView load tapped
 * links itself, and page start and finish toggle the activity's progress indicator alongside
 * ChromeClient's updates.
 */
package com.evronor.radiocapitalfm;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the web page screen's links in its WebView and spins the refresh item while a page loads.
 */
public class PageClient extends WebViewClient {
	private final Facebook43155 activity;

	public PageClient(Facebook43155 activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.hideProgress();
	}
}
