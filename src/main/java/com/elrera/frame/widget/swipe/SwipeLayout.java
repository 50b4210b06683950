package com.elrera.frame.widget.swipe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A list row whose last child (the surface) is dragged left to reveal its first child (the bottom
 * view), which is laid out just right of the surface. A tap on the surface of a closed row clicks
 * the enclosing list's item; on an open row it closes the row.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		public void onOpen(SwipeLayout layout);
	}

	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;
	private int mOffset;
	private int mStartOffset;
	private float mDownX, mDownY;
	private boolean mDragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mSwipeListeners.add(listener);
	}

	/** Closes an open row, else opens it; always at once. Before the first layout it stays closed. */
	public void toggle(boolean smooth) {
		// open gets 0 as its start offset, so the listeners always hear a toggled open.
		if (mOffset != 0) {
			setOffset(0);
		} else {
			open(mOffset);
		}
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps an earlier offset within the bottom view's width if that width has shrunk.
		mOffset = Math.max(mOffset, -getBottomView().getMeasuredWidth());
		View surface = getSurfaceView();
		View bottomView = getBottomView();
		// The surface shifts by the offset and the bottom view follows its right edge. With a 120
		// px bottom view and an offset of -120, the bottom view fills the last 120 px.
		int surfaceLeft = getPaddingLeft() + mOffset;
		surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());
		bottomView.layout(surface.getRight(), bottomView.getTop(),
				surface.getRight() + bottomView.getMeasuredWidth(), bottomView.getBottom());
	}

	private void setOffset(int offset) {
		// The offset stays in [-bottom width, 0]. Both children are shifted by the delta instead
		// of being laid out again.
		offset = Math.min(0, Math.max(offset, -getBottomView().getWidth()));
		int delta = offset - mOffset;
		mOffset = offset;
		getSurfaceView().offsetLeftAndRight(delta);
		getBottomView().offsetLeftAndRight(delta);
		invalidate();
	}

	/**
	 * Opens the row, telling the listeners unless it was open at fromOffset. Before the first
	 * layout there is nothing to open.
	 */
	private void open(int fromOffset) {
		int distance = getBottomView().getWidth();
		if (distance == 0) {
			return;
		}
		setOffset(-distance);
		// A drag that began on an open row and ends open again tells no one.
		if (fromOffset != -distance) {
			for (SwipeListener l : mSwipeListeners) {
				l.onOpen(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Drags are measured from the offset at touch-down, so an open row can be dragged
			// shut.
			mStartOffset = mOffset;
			mDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
			startDragIfHorizontal(ev);
		}
		// Children get the events until the gesture is judged a horizontal drag.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture, so later events come here when no child took the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfHorizontal(ev);
			} else {
				setOffset(mStartOffset + (int) (ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (mOffset != 0) {
				setOffset(0);
			} else {
				performItemClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// A drag needs more than the touch slop and must be more horizontal than vertical: dx 10
		// with dy 12 is no drag.
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
			return;
		}
		mDragging = true;
		// Keeps the list from scrolling and a pull-to-refresh around it from starting.
		getParent().requestDisallowInterceptTouchEvent(true);
		setOffset(mStartOffset + (int) dx);
	}

	/** Opens the row when dragged past half the bottom view, else closes it. */
	private void settle() {
		// With a 200 px bottom view, an offset below -100 opens the row.
		if (mOffset < -getBottomView().getWidth() / 2) {
			open(mStartOffset);
		} else {
			setOffset(0);
		}
	}

	/** Clicks the enclosing AdapterView's item that holds this row, as a tap on the row would. */
	private void performItemClick() {
		View child = this;
		ViewParent parent = getParent();
		// Stops with child as the AdapterView's direct child, which is the row passed to the
		// click.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(child);
			// A row no longer in the list is not clicked.
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
