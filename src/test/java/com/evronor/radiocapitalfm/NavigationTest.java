/*
 * Tests the screens' navigation and the helpers around it with Robolectric, with the stub station
 * server running and the player service installed before each test. find and menu locate the
 * system views that the action bar draws. choose drives the bar's navigation spinner the way a
 * user would. The tests cover the navigation list, exiting, the store link fallback, the web page
 * screen, and SetRingtoneService's success and error broadcasts.
 */
package com.evronor.radiocapitalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.evronor.radiocapitalfm.stubs.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private StationServer server;

	@Before
	public void up() throws Exception
	{
		server = new StationServer(StationServer.DEFAULT_PORT);
		server.start();
		Host.install(AudioService.class);
		// Registers the track files so the station screen's playback can start in
		// exitStopsPlaybackAndFinishes.
		Host.playable(app.getResources().getStringArray(R.array.Radio79968_track_files));
	}

	@After
	public void down()
	{
		server.stop();
	}

	/**
	 * Searches depth-first and returns the first view of the class, checking the view itself
	 * before its children; returns null when none matches.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> cls)
	{
		if (cls.isInstance(view))
			return (T)view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			T found = find(((ViewGroup)view).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The action bar's native options menu, as the screen shows it. */
	private static Menu menu(Activity activity)
	{
		// Expects the decor view to hold an ActionMenuView; otherwise find returns null and
		// getMenu throws.
		return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
	}

	/** Picks an entry of the action bar's navigation list, as the system's spinner does. */
	private Intent choose(Activity activity, int position)
	{
		Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
		// Calls the listener directly with the position as both position and id, passing a null
		// view.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		// Returns the activity that the selection started, or null when it started none.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void navigationList() throws Exception
	{
		Radio79968 activity = Robolectric.buildActivity(Radio79968.class).setup().get();
		// Delivers the service intents the screen sent while starting up.
		Host.run();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		// Four entries: this screen, the second station screen, the web page and the store.
		assertEquals(4, bar.getNavigationItemCount());
		assertEquals(Radio79969.class.getName(), choose(activity, 1).getComponent().getClassName());
		assertEquals(Facebook43155.class.getName(), choose(activity, 2).getComponent().getClassName());
		Intent market = choose(activity, 3);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.evronor.radiocapitalfm", market.getDataString());
		// Picking the current screen's entry starts nothing.
		assertNull(choose(activity, 0));
		// After all the picks, the bar still shows this screen's entry.
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	@Test
	public void exitStopsPlaybackAndFinishes() throws Exception
	{
		final Radio79968 activity = Robolectric.buildActivity(Radio79968.class).setup().get();
		// Waits for playback so the exit can be seen to stop it.
		assertTrue(Host.await(() -> activity.audioService != null && activity.audioService.isPlaying()));
		// Exit asks for confirmation first, and the dialog's positive button confirms it.
		menu(activity).performIdentifierAction(R.id.exit, 0);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Delivers any service intents that the confirmation sent.
		Host.run();
		assertFalse(activity.audioService.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storeLinkFallsBackToWeb()
	{
		// With checkActivities on, startActivity throws when nothing can handle an intent, as it
		// would on a device with no handler.
		shadowOf(app).checkActivities(true);
		new Market37284().runIntent(app);
		// With nothing able to handle the link, runIntent ends by showing the
		// unable_to_open_market_link toast.
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
		String web = "http://play.google.com/store/apps/details?id=com.evronor.radiocapitalfm";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		// Registers a handler for the web address only, so the store link still fails and
		// runIntent falls back to the web one.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		new Market37284().runIntent(app);
		assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void webPage() throws Exception
	{
		Facebook43155 activity = Robolectric.buildActivity(Facebook43155.class).setup().get();
		ShadowWebView web = shadowOf(activity.webView);
		// The first page is the address stored in the Facebook43155_webview_content string.
		assertEquals(app.getString(R.string.Facebook43155_webview_content), web.getLastLoadedUrl());
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		menu(activity).performIdentifierAction(R.id.refresh, 0);
		assertEquals(1, web.getReloadInvocations());
		web.setCanGoBack(true);
		// With canGoBack true, back goes to the previous page instead of leaving the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		// A page start shows a progress view in place of the refresh item, and progress 100
		// removes it again.
		web.getWebViewClient().onPageStarted(activity.webView, "http://127.0.0.1:18765/page.html", null);
		assertNotNull(menu(activity).findItem(R.id.refresh).getActionView());
		web.getWebChromeClient().onProgressChanged(activity.webView, 100);
		assertNull(menu(activity).findItem(R.id.refresh).getActionView());
		// The download listener hands the link to the system as a VIEW intent.
		web.getDownloadListener().onDownloadStart("http://127.0.0.1:18765/a.mp3", "", "", "audio/mpeg", 3);
		assertEquals("http://127.0.0.1:18765/a.mp3", shadowOf(app).getNextStartedActivity().getDataString());
		// A NAVIGATION_PAGE extra makes the screen load that page from its asset folder instead.
		Intent page = new Intent(app, Facebook43155.class).putExtra("com.evronor.radiocapitalfm.NAVIGATION_PAGE", "/help.html");
		activity = Robolectric.buildActivity(Facebook43155.class, page).setup().get();
		assertEquals("file:///android_asset/Facebook43155/help.html", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void ringtoneServiceSetsNotificationOrReportsError() throws Exception
	{
		File file = new File(app.getFilesDir(), "beep.mp3");
		FileOutputStream out = new FileOutputStream(file);
		// Three known bytes, so the copy can be checked by reading them back.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		Intent set = new Intent(app, SetRingtoneService.class)
				.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.AUDIO_ITEM", new AudioItem(file.getPath(), "Beep", null, "file"))
				.putExtra("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
		app.startService(set);
		// The service works on its own thread, so this waits for its broadcast instead of checking
		// at once.
		assertTrue(Host.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
		assertEquals("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		// RELATIVE_PATH is only put in the row on the Android 10 branch, so this check expects the
		// test SDK to be Android 10 or higher.
		Cursor row = app.getContentResolver().query(sound, new String[] { MediaStore.MediaColumns.RELATIVE_PATH,
				MediaStore.Audio.Media.IS_NOTIFICATION }, null, null, null);
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(0).startsWith(Environment.DIRECTORY_NOTIFICATIONS));
		assertEquals(1, row.getInt(1));
		row.close();
		InputStream in = app.getContentResolver().openInputStream(sound);
		// A read into an 8-byte buffer returns exactly 3, the whole copy.
		assertEquals(3, in.read(new byte[8]));
		in.close();
		// With the source gone, FileInputStream fails, and the service must answer ERROR with the
		// exception text.
		file.delete();
		app.startService(set);
		assertTrue(Host.await(() -> shadowOf(app).getBroadcastIntents().size() == 2));
		Intent error = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.evronor.radiocapitalfm.SetRingtoneService.ERROR", error.getAction());
		assertNotNull(error.getStringExtra("com.evronor.radiocapitalfm.extra.ERROR_MESSAGE"));
	}
}
