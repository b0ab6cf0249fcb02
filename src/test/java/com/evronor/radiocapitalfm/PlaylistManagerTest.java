/*
 * Drives the second station's screen against a local StationServer and checks three outcomes: the
 * STATUS string in the manager's own preferences file, the rows of the screen's list adapter, and
 * the saved JSON file in the app's files folder. Each test builds the screen with Robolectric and
 * then polls with Host.await, asserting the result, until status and screen agree, because both
 * settle asynchronously. setUp starts the server before any screen exists. tearDown stops it,
 * which frees the port for the next test.
 */
package com.evronor.radiocapitalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.evronor.radiocapitalfm.stubs.StationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Station 2's playlist manager as the screen drives it: LOAD, EXPAND of its .pls/.m3u entries,
 * SAVE, CANCEL, the status in preferences and the Refresh spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	private static final String BASE = "http://127.0.0.1:18765";
	/**
	 * Holds two rows in the format rows() builds: title, a space, the URI, then a comma and a
	 * space. The tests expect it twice, four rows in all, which matches the two-entry .pls and
	 * .m3u files the server sends.
	 */
	private static final String EXPANDED = "Capital FM 1 " + BASE + "/live/capital1, Capital FM 2 " + BASE + "/live/capital2, ";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Points to the manager's saved playlist, which save() writes before a screen opens and
	 * stamp() reads back.
	 */
	private final File file = new File(app.getFilesDir(), "Radio79969_playlist.json");
	private StationServer server;

	@Before
	public void setUp() throws Exception
	{
		server = new StationServer(StationServer.DEFAULT_PORT);
		server.start();
		Host.install(AudioService.class);
		// Only the two live streams are marked playable, so the first expanded row can start.
		Host.playable(BASE + "/live/capital1", BASE + "/live/capital2");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void openingStationTwoExpandsItsPlaylistFilesSavesThemAndPlaysTheFirst() throws Exception
	{
		Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		// Awaiting both SAVED and playback keeps the asserts below from reading a half-built list
		// or a null service.
		assertTrue(Host.await(() -> status().equals("SAVED") && screen.audioService != null && screen.audioService.isPlaying()));
		assertEquals(EXPANDED + EXPANDED, rows(screen));
		assertEquals(BASE + "/live/capital1", screen.audioService.getCurrentItem().getUri());
		// Four tracks in the written file equal the four rows shown, so the whole expanded list is
		// what gets saved.
		assertEquals(4, new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("tracks").length());
	}

	@Test
	public void aSavedFileYoungerThanADayIsShownWithoutFetchingAndWrittenBack() throws Exception
	{
		// The file is one hour old, well under a day of 86400000 ms.
		long stamp = save(3600000);
		// With the server down any fetch would fail, so the single Saved row can only come from
		// the file.
		server.stop();
		Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		// A timestamp newer than the one written shows that the file was saved again after
		// loading.
		assertTrue(Host.await(() -> status().equals("SAVED") && stamp() > stamp));
		assertEquals("Saved " + BASE + "/live/capital2, ", rows(screen));
	}

	@Test
	public void aStaleSavedFileIsExpandedAgain() throws Exception
	{
		// The file is two days old, past one day, so the playlist files are expected to be fetched
		// and expanded again.
		save(2 * 86400000L);
		Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		assertTrue(Host.await(() -> status().equals("SAVED") && screen.getListAdapter() != null));
		assertEquals(EXPANDED + EXPANDED, rows(screen));
	}

	@Test
	public void anUnreachableServerEndsInErrorExpandingAndStopsTheSpinner() throws Exception
	{
		server.stop();
		Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		// Both conditions are awaited together because the spinner must also stop after a failed
		// expansion, not only the status change.
		assertTrue(Host.await(() -> status().equals("ERROR_EXPANDING") && !spinning(screen.getWindow().getDecorView())));
		// No adapter is set when expansion fails, so no rows are shown.
		assertNull(screen.getListAdapter());
	}

	@Test
	public void refreshExpandsAgainWithTheSpinnerInTheActionBar() throws Exception
	{
		Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		assertTrue(Host.await(() -> status().equals("SAVED") && screen.getListAdapter() != null));
		Playlist shown = screen.playlist;
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
		// Shuffle is set before refreshing, so the test can check that the new playlist keeps the
		// old mode.
		screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
		screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
		// Running what is queued on the main looper lets the action bar spinner appear before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(spinning(screen.getWindow().getDecorView()));
		// A different Playlist object shows that the refresh replaced the list rather than reusing
		// it.
		assertTrue(Host.await(() -> screen.playlist != shown && !spinning(screen.getWindow().getDecorView())));
		assertEquals(EXPANDED + EXPANDED, rows(screen));
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
	}

	@Test
	public void cancelStopsARunningExpansion() throws Exception
	{
		// Frees the port so that a socket which accepts but never answers can take its place.
		server.stop();
		try (ServerSocket silent = new ServerSocket(StationServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1")))
		{
			// With this timeout, accept() throws after ten seconds, so the test cannot hang if the
			// fetch never connects.
			silent.setSoTimeout(10000);
			Robolectric.buildActivity(Radio79969.class).setup();
			assertTrue(Host.await(() -> status().equals("EXPANDING")));
			// The test accepts the fetch's connection and sends nothing, which leaves the
			// expansion waiting on its read when CANCEL arrives.
			Socket fetch = silent.accept();
			app.startService(new Intent("com.evronor.radiocapitalfm.Radio79969.PlaylistManager.action.CANCEL", null,
					app, Radio79969_PlaylistManager.class));
			Host.run();
			// Closing both sockets ends the stalled read, so the cancelled expansion can finish
			// and record its status.
			silent.close();
			fetch.close();
		}
		assertTrue(Host.await(() -> status().equals("CANCELLED_EXPANDING")));
	}

	/** Writes a saved playlist of one stream, titled Saved, as if saved this long ago. */
	private long save(long age) throws Exception
	{
		// An age of 3600000 puts the stamp one hour before now.
		long stamp = System.currentTimeMillis() - age;
		FileOutputStream out = new FileOutputStream(file);
		out.write(("{\"id\":\"Radio79969/radio_playlist_408761_389039_79969\",\"timestamp\":" + stamp
				+ ",\"tracks\":[{\"uri\":\"" + BASE + "/live/capital2\",\"title\":\"Saved\",\"type\":\"STREAM\"}]}").getBytes("UTF-8"));
		out.close();
		return stamp;
	}

	private long stamp() throws Exception
	{
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getLong("timestamp");
	}

	/**
	 * The empty default lets the await conditions call equals before any status has been written.
	 */
	private String status()
	{
		return app.getSharedPreferences("com.evronor.radiocapitalfm.Radio79969.PlaylistManager", Context.MODE_PRIVATE)
				.getString("STATUS", "");
	}

	private static String rows(Radio79969 screen)
	{
		// The adapter must already be set; a null one throws NullPointerException at getCount.
		ListAdapter adapter = screen.getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.append(((AudioItem)adapter.getItem(i)).getTitle()).append(' ').append(((AudioItem)adapter.getItem(i)).getUri()).append(", ");
		return rows.toString();
	}

	private static boolean spinning(View view)
	{
		// The exact class is compared, so ProgressBar subclasses do not count, and isShown also
		// needs every ancestor to be visible.
		if (view.getClass() == ProgressBar.class && view.isShown())
			return true;
		// The walk is depth-first over the view tree; for a view that is not a ViewGroup the loop
		// body never runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
			if (spinning(((ViewGroup)view).getChildAt(i)))
				return true;
		return false;
	}
}
