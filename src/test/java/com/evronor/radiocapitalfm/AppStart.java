/*
 * Runs as a Robolectric test so the app can be started without a device. The stub station server
 * is started first and stopped in finally. The player service is installed and the playlist's
 * files are declared playable before the activity is built. Once playback starts, it prints the
 * action bar title and navigation, each list row, the play, pause and stop visibility, and the
 * track title and time. Last, it renders the window to a PNG.
 */
package com.evronor.radiocapitalfm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evronor.radiocapitalfm.stubs.StationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity with its services and
 * the stub station server, prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// The server listens on the same port that the app's test addresses use.
		StationServer server = new StationServer(StationServer.DEFAULT_PORT);
		server.start();
		try
		{
			// Must come before the activity is built, since bindService hands out the binder that
			// is registered at that moment.
			Host.install(AudioService.class);
			// Registers each track file so the shadow MediaPlayer can prepare it and playback can
			// start.
			Host.playable(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Radio79968_track_files));
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Radio79968> cls = (Class<? extends Radio79968>)Class.forName(launch.getComponent().getClassName());
			// setup drives the activity through create, start and resume and makes it visible.
			ActivityController<? extends Radio79968> controller = Robolectric.buildActivity(cls, launch).setup();
			final Radio79968 activity = controller.get();
			// Waits up to ten seconds until the bound service reports playing, delivering service
			// intents and idling the main looper meanwhile.
			Host.await(() -> activity.audioService != null && activity.audioService.isPlaying());
			print(activity);
		}
		finally
		{
			server.stop();
		}
	}

	private static void print(Radio79968 activity) throws Exception
	{
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Navigation: " + activity.getSupportActionBar().getSelectedNavigationIndex()
				+ " of " + activity.getSupportActionBar().getNavigationItemCount());
		ListView list = activity.getListView();
		// Rows are read through the adapter, so every item is listed whether or not its row has
		// been laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			AudioItem item = (AudioItem)list.getAdapter().getItem(i);
			System.out.println("Row " + i + ": " + item.getTitle() + " - " + item.getDescription());
		}
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop })
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		System.out.println("Track: " + ((TextView)activity.findViewById(R.id.track_title)).getText());
		System.out.println("Time: " + ((TextView)activity.findViewById(R.id.time_current)).getText());
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 pixel measure and layout gives the same screen size on every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// With GraphicsMode NATIVE, draw produces real pixels; the PNG goes under target, which
		// must already exist relative to the working directory.
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
