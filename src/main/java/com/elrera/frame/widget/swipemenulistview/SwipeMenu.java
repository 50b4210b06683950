package com.elrera.frame.widget.swipemenulistview;

/**
 * Named only by SwipeMenuCreator, which nothing uses.
 */
public class SwipeMenu {
}
