/*
 * Lets an adapter return a swipe layout resource id for each position.
 */
package com.elrera.frame.widget.swipe.interfaces;

public interface SwipeAdapterInterface {

    public int getSwipeLayoutResourceId(int position);

}
