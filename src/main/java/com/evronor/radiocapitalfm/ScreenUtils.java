package com.evronor.radiocapitalfm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    // True when the display is taller than 500 pixels; without a context it assumes a large screen.
    @SuppressWarnings("deprecation")
    public static boolean isLargeScreen(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        if(ctx != null) {
            // An Activity reads its window's display; any other context falls back to its resource
            // display metrics.
            if(ctx instanceof Activity) {
                ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } else {
                Resources res = ctx.getResources();
                // Without resources the fresh metrics keep heightPixels at 0, so a small screen is
                // reported.
                if(res != null) {
                    dm = res.getDisplayMetrics();
                }
            }
        }
        return ctx != null && dm != null ? (dm.heightPixels > 500) : true;
    }
}
