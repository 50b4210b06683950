package com.elrera.frame.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout around a scrolling view: pulling down at its top or (in BOTH) up at its
 * bottom shows a label, and releasing beyond the threshold calls the listener. The label stays in
 * its refreshing state until onRefreshComplete. Subclasses place the header label; the footer
 * label sits below the view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull of half the finger's travel; past this many dp it refreshes on release. */
	private static final int REFRESH_HEIGHT_DP = 50;

	protected final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	protected final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private final int mTouchSlop;
	private final int mRefreshHeight;
	private float mDownX, mDownY;
	private boolean mDragging;
	private boolean mPullingStart;
	private int mState;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…");
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Builds the scrolling view and puts mHeaderLayout at its top. */
	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** The labels of the end (pull-up) layout when includeEnd, else those of the start layout. */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeEnd ? mFooterLayout : mHeaderLayout;
	}

	/** Hides the labels; does nothing when nothing is refreshing. */
	public void onRefreshComplete() {
		mState = 0;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
			startDragIfPulled(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev);
			} else {
				pull(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				release();
			}
			return true;
		}
		return false;
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
	}

	private void startDragIfPulled(MotionEvent ev) {
		if (mState == LoadingLayout.REFRESHING) {
			return;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mPullingStart = true;
		} else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mPullingStart = false;
		} else {
			return;
		}
		mDragging = true;
		pull(dy);
	}

	private void pull(float dy) {
		int distance = (int) Math.max(0, (mPullingStart ? dy : -dy) / 2);
		mState = distance >= mRefreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL;
		(mPullingStart ? mHeaderLayout : mFooterLayout).show(mState, distance);
	}

	private void release() {
		if (mState != LoadingLayout.RELEASE) {
			onRefreshComplete();
			return;
		}
		mState = LoadingLayout.REFRESHING;
		(mPullingStart ? mHeaderLayout : mFooterLayout).show(mState, mRefreshHeight);
		if (mOnRefreshListener != null) {
			if (mPullingStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
