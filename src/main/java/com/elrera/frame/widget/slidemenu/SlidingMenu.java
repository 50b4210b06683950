package com.elrera.frame.widget.slidemenu;

/**
 * Named only by SlidingActivityBase, which nothing implements.
 */
public class SlidingMenu {
}
