/*
 * Maps positions in the action bar list to the app's screens. getNavigation finds which screen the
 * caller is and returns a listener that knows that position. Choosing another position starts that
 * screen, or the store link past the last screen, and then selects the current entry again.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Builds the action bar's navigation between the app's screens. The entries follow the
 * navigation_labels array: Radio79968, Radio79969, Facebook43155 and the store link (Market37284).
 */
public class NavigationHelper {
	private static final Class<?>[] SCREENS = { Radio79968.class, Radio79969.class, Facebook43155.class };

	/**
	 * @param mode only "list" is known
	 * @return the list navigation of the given screen, or null for any other mode
	 */
	public ListNavigation getNavigation(Activity activity, String mode) {
		if (!"list".equals(mode)) {
			return null;
		}
		// The last matching class wins, and an activity of none of these classes is treated as
		// position 0.
		int current = 0;
		for (int i = 0; i < SCREENS.length; i++) {
			if (SCREENS[i].isInstance(activity)) {
				current = i;
			}
		}
		return new ListNavigation(activity, current);
	}

	/**
	 * Opens the chosen screen or runs the store link; the current screen stays selected.
	 */
	public static class ListNavigation implements ActionBar.OnNavigationListener {
		final Activity activity;
		final int current;
		/**
		 * Starts out null and must be assigned by whoever installs the listener, or the
		 * reselection below is skipped.
		 */
		ActionBar actionBar;

		ListNavigation(Activity activity, int current) {
			this.activity = activity;
			this.current = current;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			// Choosing the current screen does nothing. This also makes the reset below harmless
			// if it calls back here with current.
			if (itemPosition == current) {
				return true;
			}
			if (itemPosition < SCREENS.length) {
				activity.startActivity(new Intent(activity, SCREENS[itemPosition]));
			} else {
				// Any position from SCREENS.length on, here 3, opens the store link.
				new Market37284().runIntent(activity);
			}
			if (actionBar != null) {
				// Keeps the list showing this screen, which stays the current one until the new
				// activity appears.
				actionBar.setSelectedNavigationItem(current);
			}
			return true;
		}
	}
}
