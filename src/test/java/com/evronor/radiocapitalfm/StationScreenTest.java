/*
 * Opens the first station's screen against the local StationServer and checks playback and list
 * controls through the bound audio service, the visible views and the activity's Playlist. setUp
 * marks only LIVE_1 playable. A test that needs the second stream marks it itself, and one test
 * relies on its not being marked so that it fails. open() waits until the service is bound and
 * playing, so most tests call it before touching any control. cycleIndicators runs the same
 * shuffle and repeat checks on both stations through their click handlers.
 */
package com.evronor.radiocapitalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.evronor.radiocapitalfm.stubs.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Station 1 as the launcher opens it: autostart, rows, Play/Pause/Stop, the title and time text,
 * a failing stream, the options menu and the play order rules; station 2's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreenTest
{
	/**
	 * Both URIs match StationServer's live paths on its default port.
	 */
	private static final String LIVE_1 = "http://127.0.0.1:18765/live/capital1";
	private static final String LIVE_2 = "http://127.0.0.1:18765/live/capital2";
	private final StationServer server = new StationServer(StationServer.DEFAULT_PORT);
	private Radio79968 activity;

	@Before
	public void setUp() throws Exception
	{
		server.start();
		Host.install(AudioService.class);
		Host.playable(LIVE_1);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private void open() throws Exception
	{
		activity = Robolectric.buildActivity(Radio79968.class).setup().get();
		// Awaiting both conditions means later calls on audioService never see null and always
		// start from a playing state.
		assertTrue(Host.await(() -> activity.audioService != null && activity.audioService.isPlaying()));
	}

	private String text(int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private boolean visible(int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void launcherAutostartsFirstStreamAndShowsRows() throws Exception
	{
		open();
		// Two rows are expected; row 0 plays LIVE_1, and the tests below expect row 1 to be titled
		// Capital FM Classics.
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals(LIVE_1, activity.audioService.getCurrentItem().getUri());
		// While the stream plays, Pause is shown and Play is hidden; the two swap on pause.
		assertTrue(visible(R.id.pause));
		assertFalse(visible(R.id.play));
		assertEquals("Capital FM Live", text(R.id.track_title));
	}

	@Test
	public void rowTapPlaysItThenPauseBlinksAndStopClearsTitle() throws Exception
	{
		// LIVE_2 is marked playable before open, so the tap on row 1 can start it.
		Host.playable(LIVE_2);
		open();
		shadowOf(activity.getListView()).performItemClick(1);
		assertTrue(Host.await(() -> activity.audioService.isPlaying() && LIVE_2.equals(activity.audioService.getCurrentItem().getUri())));
		assertEquals("Capital FM Classics", text(R.id.track_title));

		// The interstitial receiver records the item that plays when playback pauses.
		InterstitialHelperBase.awaitingItem = true;
		RuntimeEnvironment.getApplication().registerReceiver(new InterstitialHelperBase.AudioServiceReceiver(),
				new IntentFilter("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED"), Context.RECEIVER_EXPORTED);
		activity.findViewById(R.id.pause).performClick();
		assertTrue(Host.await(() -> activity.audioService.getState() == PlaybackState.Paused));
		assertTrue(visible(R.id.play));
		assertEquals(LIVE_2, InterstitialHelperBase.currentItem.getUri());
		// Advancing the main looper clock by 500 ms lets delayed work due by then run, after which
		// the paused time text is expected to be hidden, one phase of its blinking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(visible(R.id.time_current));

		activity.findViewById(R.id.stop).performClick();
		assertTrue(Host.await(() -> activity.audioService.getState() == PlaybackState.Stopped));
		assertEquals("", text(R.id.track_title));
		// After Stop the time text is visible again, so blinking ends with playback.
		assertTrue(visible(R.id.time_current));
	}

	@Test
	public void streamThatFailsToPreparePutsErrorInTitle() throws Exception
	{
		open();
		// LIVE_2 is not marked playable in this test, so tapping row 1 gives a stream that fails
		// to prepare.
		shadowOf(activity.getListView()).performItemClick(1);
		// The expected title is unable_to_play with the row title, Capital FM Classics, filling
		// its argument.
		assertTrue(Host.await(() -> text(R.id.track_title).equals(activity.getString(R.string.unable_to_play, "Capital FM Classics"))));
		assertTrue(visible(R.id.play));
	}

	@Test
	public void optionsMenuKeepsModesAndStops() throws Exception
	{
		open();
		MenuBuilder menu = new MenuBuilder(activity);
		activity.getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
		activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		// Both modes are stored by enum name, under PLAYLIST_MODE and REPEAT_MODE, in the
		// AudioActivity preferences file.
		assertEquals("SHUFFLE", activity.getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", 0).getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", activity.getSharedPreferences("com.evronor.radiocapitalfm.AudioActivity", 0).getString("REPEAT_MODE", null));
		// Shuffle is checked on the service's playlist and repeat on the activity's, so the change
		// must reach both.
		assertEquals(PlaylistMode.SHUFFLE, activity.audioService.getPlaylist().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());

		activity.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

		// Stop from the menu is expected to act like the Stop button: state Stopped and Play
		// visible.
		activity.onOptionsItemSelected(menu.findItem(R.id.stop));
		assertTrue(Host.await(() -> activity.audioService.getState() == PlaybackState.Stopped));
		assertTrue(visible(R.id.play));
	}

	@Test
	public void stationTwoPlaysPausesAndStops() throws Exception
	{
		// Station two expands to Capital FM 1 and 2, so LIVE_2 is marked playable as well.
		Host.playable(LIVE_2);
		final Radio79969 station = Robolectric.buildActivity(Radio79969.class).setup().get();
		assertTrue(Host.await(() -> station.audioService != null && station.audioService.isPlaying()));
		// The first expanded row, Capital FM 1, is the one that starts.
		assertEquals("Capital FM 1", ((TextView)station.findViewById(R.id.track_title)).getText().toString());
		station.findViewById(R.id.pause).performClick();
		assertTrue(Host.await(() -> station.findViewById(R.id.play).getVisibility() == View.VISIBLE));
		station.findViewById(R.id.stop).performClick();
		// An empty title is how a stopped station shows.
		assertTrue(Host.await(() -> ((TextView)station.findViewById(R.id.track_title)).getText().length() == 0));
	}

	/** Taps the shuffle box twice and the repeat box three times, as the indicators are clicked. */
	private static void cycleIndicators(View.OnClickListener screen, Playlist playlist)
	{
		// A bare view carrying only the indicator id is enough here, since onClick is expected to
		// act on the view's id alone.
		View box = new View(RuntimeEnvironment.getApplication());
		box.setId(R.id.indicator_shuffle_box);
		screen.onClick(box);
		// Shuffle toggles from SEQUENTIAL to SHUFFLE and back, so the playlist must start
		// SEQUENTIAL.
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		screen.onClick(box);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
		box.setId(R.id.indicator_repeat_box);
		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; three taps from OFF visit each
		// mode once and end where they began.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF })
		{
			screen.onClick(box);
			assertEquals(mode, playlist.getRepeatMode());
		}
	}

	@Test
	public void indicatorBoxesCycleShuffleAndRepeatOnBothStations() throws Exception
	{
		open();
		// Station one is checked right after open, while its playlist still has its starting
		// modes.
		cycleIndicators(activity, activity.playlist);
		Host.playable(LIVE_2);
		final Radio79969 station = Robolectric.buildActivity(Radio79969.class).setup().get();
		// Only a non-null playlist is awaited, because the indicators act on it whether or not
		// playback has started.
		assertTrue(Host.await(() -> station.playlist != null));
		cycleIndicators(station, station.playlist);
	}

	@Test
	public void playOrderFollowsRepeatMode() throws Exception
	{
		open();
		Playlist playlist = activity.playlist;
		// Index 1 is the last of the two rows.
		playlist.setCurrentIndex(1);
		// With repeat OFF, an automatic advance from the last track returns false, so playback
		// ends there.
		assertFalse(playlist.next(TrackAdvance.AUTOMATIC));
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats on an automatic advance, so the index stays at 1.
		assertTrue(playlist.next(TrackAdvance.AUTOMATIC));
		assertEquals(1, playlist.getCurrentIndex());
		// A manual advance moves on even under ONE_TRACK, and from the last index it wraps from 1
		// to 0.
		assertTrue(playlist.next(TrackAdvance.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(1);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps an automatic advance from the last track, 1 to 0.
		assertTrue(playlist.next(TrackAdvance.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
	}
}
