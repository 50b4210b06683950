/*
 * Setters for the label texts, loading drawable and typeface of a pull-to-refresh loading layout.
 */
package com.elrera.frame.widget.pullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{
    /**
     * Text to show as the time of the last update.
     */
    public void setLastUpdatedLabel(CharSequence text);
    public void setLoadingDrawable(Drawable imageDrawable);
    public void setPullLabel(CharSequence pullLabel);
    public void setRefreshingLabel(CharSequence refreshingLabel);
    public void setReleaseLabel(CharSequence releaseLabel);
    public void setTextTypeface(Typeface tf);
}
