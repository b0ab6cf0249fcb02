/*
 * Static helpers that the station screens call to set up their action bar. setup switches the bar
 * to list navigation built from the navigation_labels array, and handleOptionsItem sends the Exit
 * item to dialog 0. getThemeId reads the theme from the package manager, while applyTheme and
 * updateTheme leave the bar as it is. getStationName falls back to the activity title.
 */
package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its navigation, its theme and the default options menu.
 */
public class ActionBarHelper {
	/**
	 * @return the theme resource of the activity (or of the application), 0 if unknown
	 */
	public static int getThemeId(Activity activity) {
		// The package manager is asked for this activity's own manifest entry. A
		// NameNotFoundException is turned into 0, so callers must accept 0 as a valid result.
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The action bar keeps the look its theme (from the manifest) gives it; nothing to change.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
	}

	/**
	 * Called again on each start; as with applyTheme the theme's look is kept.
	 */
	public static void updateTheme(ActionBar actionBar, int themeId) {
	}

	/**
	 * Puts the navigation into the action bar with the current screen selected.
	 *
	 * @param showTitle whether the title is shown beside the navigation
	 * @param navigation from NavigationHelper; null leaves the standard navigation
	 */
	public static void setup(ActionBar actionBar, boolean showTitle, NavigationHelper.ListNavigation navigation) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		if (navigation != null) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
					R.array.navigation_labels, com.actionbarsherlock.R.layout.sherlock_spinner_item);
			adapter.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
			// The navigation object is given the bar before the callbacks are registered, so it
			// already holds the bar when the callbacks below can reach it.
			navigation.actionBar = actionBar;
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(adapter, navigation);
			// navigation.current picks the row of the current screen, so it must be a valid index
			// into navigation_labels.
			actionBar.setSelectedNavigationItem(navigation.current);
		}
	}

	/**
	 * Handles the default options menu: Exit shows dialog 0.
	 *
	 * @return true when the item was handled
	 */
	@SuppressWarnings("deprecation")
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.exit) {
			// showDialog hands id 0 to the activity's managed-dialog callbacks. That API is
			// deprecated, which is why the warning is suppressed.
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	/**
	 * @return the name said to be listened to when no track names itself: the activity's title
	 */
	public static String getStationName(Activity activity, int themeId) {
		// themeId is not used here. getTitle returns a CharSequence, so it is turned into a
		// String.
		return activity.getTitle().toString();
	}
}
