/*
 * Tests the audio cache service against the stub station server, driving it with start intents and
 * reading its results from recorded broadcasts. setUp installs the service in Host, so the bound
 * instance held in cache is the same object that Host.run hands start intents to. Every broadcast
 * of the listed actions lands in got, and the helpers poll that list through Host.await. The tests
 * cover a download, a repeat and a delete with their status sequence; saving and loading the
 * index; a refused HTML answer; offline behavior; and cancelling a download that is still
 * receiving data.
 */
package com.evronor.radiocapitalfm;

import static com.evronor.radiocapitalfm.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evronor.radiocapitalfm.stubs.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private static final String BASE = "http://127.0.0.1:" + StationServer.DEFAULT_PORT;
	private static final String SONG = BASE + "/files/song.mp3";
	/**
	 * FileDownloader's progress broadcasts, recorded so a test can see that bytes are flowing.
	 */
	private static final String PROGRESS = "com.evronor.radiocapitalfm.FileDownloader.broadcast.PROGRESS";
	private final StationServer server = new StationServer(StationServer.DEFAULT_PORT);
	/**
	 * Grows for the whole test and is never cleared, so counts include every earlier broadcast of
	 * the same test.
	 */
	private final List<Intent> got = new ArrayList<Intent>();
	private Application app;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception
	{
		server.start();
		app = RuntimeEnvironment.getApplication();
		AppInitializer.init(Robolectric.buildActivity(Activity.class).get());
		Host.install(AudioCacheService.class);
		// Host.service returns the instance that install created, so the binder's service is the
		// one that started intents reach.
		cache = ((CacheBinder)Host.service(AudioCacheService.class).onBind(new Intent(app, AudioCacheService.class))).getService();
		IntentFilter filter = new IntentFilter(PROGRESS);
		for (String action : new String[] { BROADCAST_DOWNLOADING, BROADCAST_DOWNLOADED, BROADCAST_ALREADY_IN_CACHE,
				BROADCAST_DELETED, BROADCAST_ERROR, BROADCAST_STATUS_CHANGE, BROADCAST_SAVED, BROADCAST_LOADED })
			filter.addAction(action);
		// The filter lists CATEGORY_DEFAULT so that broadcasts carrying that category still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				got.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void downloadLandsThenAnswersAlreadyInCacheThenDeletes() throws Exception
	{
		File file = new File(download(SONG));
		// 4096 bytes is the size that the stub server serves for this path, and the file sits
		// directly in the cache directory.
		assertEquals(4096, file.length());
		assertEquals(new File(cache.getCacheDirPath()), file.getParentFile());
		// A second download of a cached URI must answer ALREADY_IN_CACHE with the same path
		// instead of fetching again.
		send(ACTION_DOWNLOAD, SONG);
		assertEquals(file.getPath(), awaitBroadcast(BROADCAST_ALREADY_IN_CACHE, SONG).getStringExtra(EXTRA_TO_PATH));
		send(ACTION_DELETE, SONG);
		awaitBroadcast(BROADCAST_DELETED, SONG);
		assertFalse(file.exists());
		assertFalse(cache.isCached(SONG));
		List<String> statuses = new ArrayList<String>();
		for (Intent intent : got)
			if (BROADCAST_STATUS_CHANGE.equals(intent.getAction()))
				statuses.add(intent.getStringExtra(EXTRA_STATUS));
		// The repeat adds no status change and the delete ends in READY, so exactly these four
		// arrive, in this order.
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY"), statuses);
	}

	@Test
	public void savedIndexLoadsIntoNewServiceAndSelectCacheSwitchesFiles() throws Exception
	{
		// Saving before any download stores an empty index under empty.dat, which the switch at
		// the end uses.
		send(ACTION_SAVE_CACHE, EXTRA_FILENAME, "empty.dat");
		awaitBroadcast(BROADCAST_SAVED, null);
		String path = download(SONG);
		send(ACTION_SAVE_CACHE, EXTRA_FILENAME, "songs.dat");
		// Waits until both saves are reported and the second file exists on disk.
		assertTrue(Host.await(() -> new File(app.getFilesDir(), "songs.dat").exists() && count(BROADCAST_SAVED) == 2));

		// A service built directly, outside Host, so it starts with no index and knows only what
		// the load brings.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		// Delivered straight to onStartCommand with start id 1, because Host.run only feeds the
		// instances that Host holds.
		fresh.onStartCommand(new Intent(ACTION_LOAD_CACHE, null, app, AudioCacheService.class).putExtra(EXTRA_FILENAME, "songs.dat"), 0, 1);
		assertTrue(Host.await(() -> count(BROADCAST_LOADED) == 1));
		assertTrue(fresh.isCached(SONG));
		assertEquals(path, fresh.getFilePath(SONG));
		assertEquals(CacheStatus.DOWNLOADED, fresh.getStatus(SONG));

		// a loaded file is saved before the selected one replaces it
		fresh.selectCache("empty.dat");
		// Switching saves the current index first (the third SAVED) and then loads empty.dat (the
		// second LOADED), after which SONG is no longer known.
		assertTrue(Host.await(() -> count(BROADCAST_LOADED) == 2));
		assertEquals(3, count(BROADCAST_SAVED));
		assertFalse(fresh.contains(SONG));
	}

	@Test
	public void htmlAnswerIsRefusedWithError() throws Exception
	{
		// The stub server answers this path with an HTML page, which the service must refuse
		// rather than store.
		String page = BASE + "/page.html";
		send(ACTION_DOWNLOAD, page);
		assertTrue(Host.await(() -> count(BROADCAST_ERROR) == 1));
		assertEquals(CacheStatus.ERROR, cache.getStatus(page));
		// No partial file may be left at the path the service would have used.
		assertFalse(new File(cache.getFilePath(page)).exists());
		assertEquals(0, count(BROADCAST_DOWNLOADED));
	}

	@Test
	public void offlineRefusesDownloadsAndDeletesButServesCachedFiles() throws Exception
	{
		File file = new File(download(SONG));
		ConnectivityManager manager = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a disconnected one.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		String other = BASE + "/files/other.mp3";
		// Offline, a new download and a delete are both refused with false, while a download of a
		// cached URI still succeeds by answering from the cache.
		assertFalse(cache.download(other, false, false));
		assertFalse(cache.deleteCache(SONG));
		assertTrue(cache.download(SONG, false, false));
		Host.run();
		// The refused download leaves no trace: its status stays NONE and the cached file is
		// untouched.
		assertEquals(CacheStatus.NONE, cache.getStatus(other));
		assertTrue(file.exists());
		assertEquals(1, count(BROADCAST_ALREADY_IN_CACHE));
	}

	@Test
	public void cancelOfRunningDownloadEndsCancelled() throws Exception
	{
		// a local answer that sends its headers and a few bytes, then holds until the download is cancelled
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// accept gives up after ten seconds if the service never connects; a backlog of 1 is
		// enough for the single download.
		held.setSoTimeout(10000);
		String uri = "http://127.0.0.1:" + held.getLocalPort() + "/held.mp3";
		send(ACTION_DOWNLOAD, uri);
		// Delivers the start intent so that the downloader connects before accept is called.
		Host.run();
		Socket client = held.accept();
		// Sends a 200 answer with an audio type and ten bytes, then keeps the socket open so the
		// download stays in progress.
		client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n0123456789".getBytes("US-ASCII"));
		client.getOutputStream().flush();
		// A PROGRESS broadcast together with the DOWNLOADING status shows the download is
		// mid-transfer when it is cancelled.
		assertTrue(Host.await(() -> count(PROGRESS) > 0 && cache.getStatus(uri) == CacheStatus.DOWNLOADING));
		cache.cancelDownload(uri);
		Host.run();
		// Checked once right after the cancel is handled, and again after the worker has drained
		// its queue.
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
		client.close();
		held.close();
		// let the downloader's worker finish everything it was handed
		shadowOf((Looper)ReflectionHelpers.getField(Host.service(FileDownloader.class), "mServiceLooper")).idle();
		Host.run();
		// Closing the held socket must not turn the cancel into an ERROR, and the partial file
		// must be gone.
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
		assertEquals(0, count(BROADCAST_ERROR));
		assertFalse(new File(cache.getFilePath(uri)).exists());
	}

	/**
	 * Sends the URI as EXTRA_FROM_URI, the extra that the download and delete actions here read.
	 */
	private void send(String action, String uri)
	{
		send(action, EXTRA_FROM_URI, uri);
	}

	private void send(String action, String extra, String value)
	{
		// Only queues the intent; nothing reaches the service until Host.run or Host.await
		// delivers it.
		app.startService(new Intent(action, null, app, AudioCacheService.class).putExtra(extra, value));
	}

	private String download(String uri) throws Exception
	{
		send(ACTION_DOWNLOAD, uri);
		return awaitBroadcast(BROADCAST_DOWNLOADED, uri).getStringExtra(EXTRA_TO_PATH);
	}

	/**
	 * Polls got until a broadcast with this action arrives, also matching this source URI unless
	 * uri is null. When several match, the last one wins, and the action doubles as the failure
	 * message.
	 */
	private Intent awaitBroadcast(String action, String uri) throws Exception
	{
		final Intent[] found = new Intent[1];
		assertTrue(action, Host.await(() -> {
			for (Intent intent : got)
				if (action.equals(intent.getAction()) && (uri == null || uri.equals(intent.getStringExtra(EXTRA_FROM_URI))))
					found[0] = intent;
			return found[0] != null;
		}));
		return found[0];
	}

	/**
	 * Counts every recorded broadcast with this action since setUp, whatever its URI.
	 */
	private int count(String action)
	{
		int n = 0;
		for (Intent intent : got)
			if (action.equals(intent.getAction()))
				n++;
		return n;
	}
}
