/*
 * Opens the first station's screen with every track file from its resources marked playable and
 * exercises two context-menu entries of a row. Track info shows a progress dialog while
 * InfoLoadTask loads, then either an info dialog or a failure toast. Share starts an ACTION_SEND
 * activity. entry() builds the menu as a long-press would. trackInfo() picks group 6, waits for
 * the progress dialog to close and returns the dialog Robolectric last recorded. Live streams take
 * their fields from StationServer's icy headers and metadata, file items from
 * ShadowMediaMetadataRetriever entries the test adds.
 */
package com.evronor.radiocapitalfm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.evronor.radiocapitalfm.stubs.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Track info and Share from a row's context menu (jobs 6 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	private final StationServer server = new StationServer(StationServer.DEFAULT_PORT);
	private Radio79968 activity;

	@Before
	public void setUp() throws Exception
	{
		server.start();
		Host.install(AudioService.class);
		// Every file named in the station's track array is marked playable, so whichever row the
		// screen starts can play.
		Host.playable(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Radio79968_track_files));
		activity = launch();
	}

	private static Radio79968 launch()
	{
		Radio79968 screen = Robolectric.buildActivity(Radio79968.class).setup().get();
		Host.run();
		return screen;
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Builds the row's context menu as a long-press does and picks the entry of the group. */
	private static MenuItem entry(ListActivity screen, int row, int group)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// Only the position, row, is used to pick the item; the target view is null and the id is
		// 0.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, 0));
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getGroupId() == group)
				return menu.getItem(i);
		// The test fails at once when the menu has no entry of that group.
		throw new AssertionError("no entry of group " + group);
	}

	private static String text(Dialog dialog, int id)
	{
		View view = dialog.findViewById(id);
		// A hidden field gives null, so assertNull means the dialog hides that field.
		return view.getVisibility() == View.VISIBLE ? ((TextView)view).getText().toString() : null;
	}

	/** Shows track info of the first row and returns the dialog that is showing afterwards. */
	private static Dialog trackInfo(ListActivity screen) throws Exception
	{
		screen.onContextItemSelected(entry(screen, 0, 6));
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must be up right after the selection, before loading finishes.
		assertTrue(progress.isShowing());
		// The await result is not asserted here; callers check the dialog that is returned
		// instead.
		Host.await(() -> !progress.isShowing());
		// On success this is the info dialog; after a failed load the failure test expects
		// whatever dialog comes back to be closed.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void trackInfoOfLiveStreamShowsIcyFields() throws Exception
	{
		Dialog info = trackInfo(activity);
		assertTrue(info.isShowing());
		// Title comes from icy-name and the shoutcast line from StreamTitle. Description is
		// icy-description followed by icy-genre in brackets: "Capital FM hits, live" and "Pop"
		// give "Capital FM hits, live (Pop)".
		assertEquals("Capital FM 1", text(info, R.id.title_text));
		assertEquals("Capital FM 1 - Morning Hits", text(info, R.id.shoutcast_text));
		assertEquals("Capital FM hits, live (Pop)", text(info, R.id.description_text));
		// A live stream has no album or year, so both fields are hidden.
		assertNull(text(info, R.id.album_text));
		assertNull(text(info, R.id.year_text));
		((AlertDialog)info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
		// Pressing OK closes the dialog and clears showingTrackInfo.
		assertFalse(info.isShowing());
		assertFalse(activity.showingTrackInfo);
	}

	@Test
	public void trackInfoOfFileReadsMetadataAndFallsBackToItem() throws Exception
	{
		String uri = "http://127.0.0.1:18765/files/song.mp3";
		// Metadata is keyed by the URI, so only this item's lookup sees Album and 1999.
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		// The station's list is replaced by a one-item playlist, so row 0 is this song.
		activity.playlist = new Playlist("f", "f", null, null, 0, null, PlaylistSource.AUTOMATIC, Arrays.asList(
				new AudioItem(uri, "Song", "About the song", "file")));
		Dialog info = trackInfo(activity);
		// No title or description metadata was added, so those two come from the AudioItem, while
		// album and year come from the retriever.
		assertEquals("Song", text(info, R.id.title_text));
		assertEquals("Album", text(info, R.id.album_text));
		assertEquals("1999", text(info, R.id.year_text));
		assertEquals("About the song", text(info, R.id.description_text));
		// The item is not a stream, so the shoutcast line is hidden.
		assertNull(text(info, R.id.shoutcast_text));
	}

	@Test
	public void cancellingProgressCancelsTask() throws Exception
	{
		activity.onContextItemSelected(entry(activity, 0, 6));
		final InfoLoadTask task = activity.infoLoadTask;
		// What Dialog.cancel() runs, called at once so that it comes before the task's result.
		Dialog progress = ShadowDialog.getLatestDialog();
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		// Cancelling marks the task cancelled and drops the activity's reference to it at once.
		assertTrue(task.isCancelled());
		assertNull(activity.infoLoadTask);
		// Waiting for FINISHED lets the cancelled task complete before showingTrackInfo is
		// checked.
		Host.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertFalse(activity.showingTrackInfo);
	}

	@Test
	public void failuresCloseProgressAndTellUser() throws Exception
	{
		// With the server down, the live stream's info cannot be fetched.
		server.stop();
		assertFalse(trackInfo(activity).isShowing());
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());

		// Robolectric prepares a managed dialog only when it creates it: one run per screen.
		activity = launch();
		// The second failure path uses an asset item that the test expects not to load.
		activity.playlist = new Playlist("f", "f", null, null, 0, null, PlaylistSource.AUTOMATIC, Arrays.asList(
				new AudioItem("none.mp3", "None", null, "asset")));
		// Clearing toasts keeps the previous failure's message from satisfying the next assertion.
		ShadowToast.reset();
		assertFalse(trackInfo(activity).isShowing());
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());

		activity = launch();
		// Dialog 3 is shown on a fresh screen where no row was picked, so preparing it finds no
		// item.
		activity.showDialog(3);
		Host.run();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Could not get the selected item", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsRowTitle()
	{
		activity.onContextItemSelected(entry(activity, 1, 4));
		// Share's intent is the next started activity recorded on the application.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// Row 1's title, Capital FM Classics, follows the prefix "Listening to ".
		assertEquals("Listening to Capital FM Classics", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoOnSecondStation() throws Exception
	{
		final Radio79969 screen = Robolectric.buildActivity(Radio79969.class).setup().get();
		// Waits for expansion to produce rows before row 0 is picked; the await result is not
		// asserted.
		Host.await(() -> screen.playlist != null && screen.playlist.size() > 0);
		Dialog info = trackInfo(screen);
		// Row 0 of station two is the expanded Capital FM 1.
		assertEquals("Capital FM 1", text(info, R.id.title_text));
		((AlertDialog)info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void assetTrackInfoRestoredBeforeThePlaylistLoadsEndsInError() throws Exception
	{
		ActivityController<Radio79969> controller = Robolectric.buildActivity(Radio79969.class).setup();
		final Radio79969 screen = controller.get();
		Host.await(() -> screen.playlist != null && screen.playlist.size() > 0);
		screen.onContextItemSelected(entry(screen, 0, 6));
		// The info being fetched is an asset track's when the screen is rotated.
		screen.pendingTrackItem = new AudioItem("none.mp3", "None", null, "asset");
		Radio79969 rotated = controller.recreate().get();
		// The recreated screen has not loaded its playlist yet, the state the test name describes.
		assertNull(rotated.playlist);
		// Android restores the managed progress dialog, preparing it again; Robolectric leaves that out.
		rotated.showDialog(3);
		Host.run();
		// The asset item set before rotation is loaded again and fails, which gives the error
		// toast.
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}
}
