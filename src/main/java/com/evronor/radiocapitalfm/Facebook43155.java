/*
 * Hosts a single WebView screen that sets up the action bar, configures the WebView and then shows
 * one of three pages: a bundled asset named in the launching intent, the saved history after a
 * restart, or the start URL from resources. Lifecycle callbacks are passed on to LifecycleTracker,
 * and the WebView and the cookie sync manager are paused and resumed along with the activity. The
 * back key walks the WebView history before leaving, and the refresh menu item reloads the page
 * and can show a progress spinner.
 */
package com.evronor.radiocapitalfm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook43155 extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook43155);

		// -1 marks the theme as not yet resolved, so it is looked up once here and reused by
		// updateTheme in onStart.
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setup(ab, false, navigationHelper.getNavigation(this, "list"));
			ActionBarHelper.applyTheme(this, ab, actionBarTheme);
		}

		// createInstance must run before the getInstance calls in onPause and onResume, which
		// would otherwise throw IllegalStateException.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient(this));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// ECLAIR_MR1 is API 7, and setPluginState only exists from API 8, so older platforms skip
		// it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// The single zoomSupported flag drives all four settings, so zoom controls, wide viewport
		// and overview fit are always on or off together.
		webView.getSettings().setBuiltInZoomControls(zoomSupported);
		webView.getSettings().setSupportZoom(zoomSupported);
		webView.getSettings().setLoadWithOverviewMode(zoomSupported);
		webView.getSettings().setUseWideViewPort(zoomSupported);
		webView.setDownloadListener(new WebDownloadListener(this));

		String targetPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			targetPage = intent.getStringExtra("com.evronor.radiocapitalfm.NAVIGATION_PAGE");
		}

		if (targetPage == null || targetPage.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Facebook43155_webview_content));
			}
		} else {
			String url = "file:///android_asset/Facebook43155" + targetPage;
			webView.loadUrl(url);
		}

		LifecycleTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout), ScrollDirection.NONE);
		AppInitializer.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return DialogFactory.createExitDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem stays null until the menu exists, so showProgress and hideProgress do
		// nothing before this. showProgressOnCreate replays a request made earlier.
		refreshItem = menu.findItem(R.id.refresh);

		if (showProgressOnCreate) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first steps through the WebView history and only reaches the activity's default
			// handling once there is nothing left to go back to.
			if (webView.canGoBack()) {
				consumed = true;
				webView.goBack();
			}
			break;
		}

		if (consumed) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			// Refresh is reported as handled even when there is no WebView to reload.
			return true;
		default:
			if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The WebView pause and resume are looked up by name, so on a platform whose WebView lacks
		// them the lookup fails quietly and only the cookie sync is toggled.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView back and forward list in the bundle that onCreate hands to
		// restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleTracker.onStop(this);
	}

	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			// Calls the named no-argument WebView method if it exists; failures are ignored
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	// Custom fields

	private static NavigationHelper navigationHelper = new NavigationHelper();
	/**
	 * Holds the resolved theme id, or -1 until onCreate has looked it up.
	 */
	int actionBarTheme = -1;
	WebView webView;
	private MenuItem refreshItem;
	private int cachedTheme = -1;
	boolean debugFlag = false;
	boolean showProgressOnCreate = false;
	/**
	 * While this is false, onCreate leaves geolocation at the WebView default.
	 */
	boolean geolocationEnabled = false;
	private boolean zoomSupported = true;

}
