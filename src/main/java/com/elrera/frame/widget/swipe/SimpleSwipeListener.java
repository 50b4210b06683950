package com.elrera.frame.widget.swipe;

/**
 * A SwipeListener that does nothing: callers override what they need.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	/**
	 * Called each time a row finishes opening. It does nothing here.
	 */
	@Override
	public void onOpen(SwipeLayout layout) {
	}
}
