/*
 * Opens the store page named by a string resource, choosing the Amazon scheme, another store's URI
 * or a market link, each with a web fallback.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market37284 {
	public void runIntent(Context context) {
		Resources resources = context.getApplicationContext().getResources();
		String sublink = resources.getString(R.string.Market37284_sublink);
		if (MarketLauncher.isAmazonStore()) {
			String amazonId = MarketLauncher.getAmazonId(sublink);
			// An empty id shows a toast. An empty URI from another store opens nothing.
			if (amazonId.length() > 0) {
				MarketLauncher.openLink(
						context,
						"amzn://apps/" + amazonId,
						"http://www.amazon.com/gp/mas/dl/" + amazonId);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (MarketLauncher.isOtherStore()) {
			String uri = MarketLauncher.buildStoreUri(context, sublink);
			if (uri != null && !uri.equals("")) {
				MarketLauncher.openLink(
						context,
						uri,
						uri);
			}
		} else {
			// Launch the market or the browser as appropriate
			MarketLauncher.openLink(
					context,
					"market://" + sublink,
					(sublink.startsWith("details?") || sublink.startsWith("developer?")) ?
						"http://play.google.com/store/apps/" + sublink :
						"http://play.google.com/store/" + sublink);
		}
	}
}
