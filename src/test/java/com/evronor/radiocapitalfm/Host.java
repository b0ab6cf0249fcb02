/*
 * Supplies the service handling the tests need, keeping one instance per service class in a static
 * map. install resets that map and registers the bound service's binder. run then loops, idling
 * the main looper and delivering each queued start intent to the stored instance, which is created
 * on first use. await repeats run until a condition holds or ten seconds pass. Callers call
 * install first so that later calls see fresh instances.
 */
package com.evronor.radiocapitalfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Android's part that Robolectric leaves out, shared by the start command and the tests: services
 * are created and receive their start intents, bound services hand their real binders to the
 * connections, IntentServices run their work on their own threads, and the main looper is
 * idled. Media addresses that MediaPlayer should accept are declared with {@link #playable}.
 */
final class Host
{
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/**
	 * Counts up across every delivery, so each onStartCommand gets a new start id.
	 */
	private static int startId;

	private Host()
	{
	}

	/**
	 * Creates the service that the app binds (the player) up front, since Robolectric hands every
	 * connection the binder that is registered when bindService is called.
	 */
	static void install(Class<?> boundService)
	{
		// Clearing drops instances left from earlier tests, so each install starts from freshly
		// created services.
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, boundService),
				((Service)service(boundService)).onBind(new Intent(app, boundService)));
	}

	/**
	 * MediaPlayer prepares each of these addresses at once, with a ten minute length.
	 */
	static void playable(String... uris)
	{
		// MediaInfo(600000, 0) gives each address a length of 600,000 ms and no preparation delay.
		for (String uri : uris)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@SuppressWarnings("unchecked")
	static <T> T service(Class<T> cls)
	{
		// Instances come from Robolectric.buildService(...).create(), so onCreate has run before
		// an instance is returned or stored.
		Service service = services.get(cls);
		if (service == null)
		{
			service = (Service)Robolectric.buildService((Class<? extends Service>)cls).create().get();
			services.put(cls, service);
		}
		return (T)service;
	}

	/**
	 * Delivers every start intent sent so far and runs what is due on the main looper, until
	 * nothing new comes.
	 */
	static void run()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		do
		{
			// Idling first lets work posted by the previous delivery queue further start intents
			// before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedService removes the intent from the queue, so each intent is delivered
			// once.
			intent = shadowOf(app).getNextStartedService();
			if (intent != null)
			{
				try
				{
					Class<?> cls = Class.forName(intent.getComponent().getClassName());
					((Service)service(cls)).onStartCommand(intent, 0, ++startId);
				}
				catch (ClassNotFoundException e)
				{
					// A start intent naming a class that cannot be found stops the run.
					throw new IllegalStateException(e);
				}
			}
		}
		while (intent != null);
	}

	/**
	 * Runs the host until the condition holds, for at most ten seconds; true when it held.
	 */
	static boolean await(Callable<Boolean> condition) throws Exception
	{
		// The deadline is checked only after the condition, so the condition is always tested at
		// least once and a call can run somewhat past ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			run();
			if (condition.call())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// The short sleep gives background threads, such as IntentService workers, time to
			// post results.
			Thread.sleep(20);
		}
	}
}
