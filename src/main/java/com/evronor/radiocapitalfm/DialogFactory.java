/*
 * Builds the exit confirmation dialog the screens share. Its yes button sends AudioService the
 * STOP action before finishing the activity, so playback ends together with the screen.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Builds the screens' shared dialog 0.
 */
public class DialogFactory {
	/**
	 * "Exit?": yes stops playback and closes the screen, no closes the dialog.
	 */
	public static Dialog createExitDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.exit_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The STOP intent is sent before finish(), while the activity that issues
						// it is still running.
						activity.startService(new Intent("com.evronor.radiocapitalfm.audio.action.STOP", null, activity, AudioService.class));
						activity.finish();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
	}
}
