/*
 * Receives SetRingtoneService results for Radio79969; both the success and error branches are
 * empty, so these broadcasts change nothing on screen.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio79969$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Activity passed in by onStart when it registers this receiver.
	 */
	final Radio79969 activity;

	public Radio79969$SetRingtoneReceiver(Radio79969 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if("com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if("com.evronor.radiocapitalfm.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
