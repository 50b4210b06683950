package com.elrera.frame.widget.pullToRefresh.internal;

import android.view.View;

/**
 * Allows the ListView empty view to be set from PullToRefreshBase
 */
public interface EmptyViewMethodAccessor
{
    /**
     * Calls the ListView's setEmptyView() method.
     * 
     * @param emptyView - empty view to set.
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view internally.
     * 
     * @param emptyView - empty view to set.
     */
    public void setEmptyViewInternal(View emptyView);

}
