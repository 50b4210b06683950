/*
 * Reads the current velocity from a scroller passed as a plain Object by casting it to
 * OverScroller.
 */
package com.elrera.frame.widget.swipe;

import android.annotation.SuppressLint;
import android.widget.OverScroller;

class ScrollerCompatIcs {

    /**
     * Only the API-level lint check is suppressed.
     */
    @SuppressLint("NewApi")
    public static float getCurrVelocity(Object scroller) {
        // Throws ClassCastException if the argument is not an OverScroller.
        return ((OverScroller) scroller).getCurrVelocity();
    }

}
