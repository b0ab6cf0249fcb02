/*
 * Reschedules itself on a Handler so a task repeats every 500 ms until stop removes the pending
 * post.
 */
package com.evronor.radiocapitalfm;

import android.os.Handler;

/**
 * Runs a task every half second between start and stop, on the main thread.
 */
public class RepeatingTask implements Runnable
{
	private static final int INTERVAL_MILLIS = 500;
	/**
	 * Handler() binds to the looper of the thread that constructs it, so construct this on the
	 * main thread for the task to run there.
	 */
	private final Handler handler = new Handler();
	private final Runnable task;

	public RepeatingTask(Runnable task)
	{
		this.task = task;
	}

	void start()
	{
		// Dropping any pending post first keeps a repeated start from running two chains at once;
		// the first run comes one interval after start, not at once.
		handler.removeCallbacks(this);
		handler.postDelayed(this, INTERVAL_MILLIS);
	}

	void stop()
	{
		handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		task.run();
		// Posting again only after the task returns measures each interval from the end of the
		// previous run.
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
