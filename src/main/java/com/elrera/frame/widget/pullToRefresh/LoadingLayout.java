package com.elrera.frame.widget.pullToRefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The plain text label shown at one end of a PullToRefreshBase while it is pulled or refreshing.
 * It is gone while nothing happens.
 */
class LoadingLayout extends TextView implements ILoadingLayout {
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int REFRESHING = 3;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;
	private int mState;

	LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
		super(context);
		mPullLabel = pull;
		mReleaseLabel = release;
		mRefreshingLabel = refreshing;
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	/** Shows the label of the given state at the given height. */
	void show(int state, int height) {
		mState = state;
		updateText();
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
		setVisibility(VISIBLE);
	}

	void hide() {
		mState = 0;
		setVisibility(GONE);
	}

	private void updateText() {
		if (mState == PULL) {
			setText(mPullLabel);
		} else if (mState == RELEASE) {
			setText(mReleaseLabel);
		} else if (mState == REFRESHING) {
			setText(mRefreshingLabel);
		}
	}

	/** There is no last-updated line: ignored. */
	@Override
	public void setLastUpdatedLabel(CharSequence text) {
	}

	/** The label draws no image: ignored. */
	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		updateText();
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		updateText();
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		updateText();
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		setTypeface(tf);
	}
}
