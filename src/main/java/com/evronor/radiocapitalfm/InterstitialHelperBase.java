/*
 * Keeps static state shared by interstitial helpers: while awaitingItem is set, the receiver
 * stores the item from the next Paused playback broadcast in currentItem and clears the flag.
 */
package com.evronor.radiocapitalfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	static AudioItem currentItem;
	static boolean awaitingItem;
	static AudioServiceReceiver audioServiceReceiver;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if ("com.evronor.radiocapitalfm.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.evronor.radiocapitalfm.extra.STATE");
				// valueOf throws if the state extra is missing or not a PlaybackState name. States
				// other than Paused are ignored.
				switch (PlaybackState.valueOf(state)) {
				case Paused:
					if (InterstitialHelperBase.awaitingItem) {
						InterstitialHelperBase.currentItem = intent.getParcelableExtra("com.evronor.radiocapitalfm.extra.CURRENT_ITEM");
						InterstitialHelperBase.awaitingItem = false;
					}
					break;
				}
			}
		}
	}
}
