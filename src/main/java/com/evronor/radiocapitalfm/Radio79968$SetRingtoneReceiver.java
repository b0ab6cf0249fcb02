/*
 * Receiver the activity registers in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. Its onReceive reads the action and compares it with both names, but changes no state
 * and shows nothing.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio79968$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio79968 activity;

	public Radio79968$SetRingtoneReceiver(Radio79968 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	if (!"com.evronor.radiocapitalfm.SetRingtoneService.RINGTONE_SET".equals(action))
    	{
    		"com.evronor.radiocapitalfm.SetRingtoneService.ERROR".equals(action);
    	}
    }
}
