package com.elrera.frame.widget.pullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{
    public abstract void setLastUpdatedLabel(CharSequence text);
    public abstract void setLoadingDrawable(Drawable imageDrawable);
    public abstract void setPullLabel(CharSequence pullLabel);
    public abstract void setRefreshingLabel(CharSequence refreshingLabel);
    public abstract void setReleaseLabel(CharSequence releaseLabel);
    public abstract void setTextTypeface(Typeface tf);
}
