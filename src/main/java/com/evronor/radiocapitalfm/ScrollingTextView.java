/*
 * TextView whose focus handling is overridden so it keeps behaving as focused; the three
 * constructors only forward to TextView.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/* For the marquee effect the view always reports itself as focused
   and ignores focus loss */

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callers and TextView itself get true here whatever the real focus state is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss of focus never reaches TextView, so it does no unfocus handling.
        if(focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus is filtered the same way, so losing it is not passed on.
        if(focused)
            super.onWindowFocusChanged(focused);
    }
}
