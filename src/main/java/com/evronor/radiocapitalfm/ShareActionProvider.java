package com.evronor.radiocapitalfm;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share provider under the short names the screens call.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}

	/** Sets the share history file. */
	public void a(String historyFileName) {
		setShareHistoryFileName(historyFileName);
	}

	/** Sets the share intent. */
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
