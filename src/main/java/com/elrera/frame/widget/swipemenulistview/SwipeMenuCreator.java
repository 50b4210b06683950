/*
 * Callback that fills in the SwipeMenu instance passed to it.
 */
package com.elrera.frame.widget.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
