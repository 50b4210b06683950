/*
 * Draws one dot per page of the attached ViewPager and redraws when the pager reports a new page.
 * setViewPager makes this view the pager's page-change listener and reads the page count from the
 * pager's adapter. Every callback is passed on to the listener given through
 * setOnPageChangeListener. Radius and stroke width scale with screen density, and the dot colours
 * can be changed at run time.
 */
package com.elrera.frame.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One stroked dot per page of a ViewPager, the current page's dot filled. Centred unless
 * setCentered(false), which puts the dots at the start.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Three density-independent pixels. It also sets the spacing, since dot centres lie three
	 * radii apart.
	 */
	private final float mRadius;
	private boolean mCentered = true;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPagePaint.setStyle(Paint.Style.FILL);
		mPagePaint.setColor(Color.TRANSPARENT);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(0xFFDDDDDD);
		mStrokePaint.setStrokeWidth(density);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mStrokePaint.setColor(strokeColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mFillPaint.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPagePaint.setColor(pageColor);
		invalidate();
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// At density 2 the radius is 6 and the gap 18, so three pages give a dot row 2 * 18 + 12 =
		// 48 px wide.
		float gap = mRadius * 3;
		float dotsWidth = (count - 1) * gap + 2 * mRadius;
		float left = getPaddingLeft();
		if (mCentered) {
			// Centring splits the space left inside the padding equally on both sides.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + mRadius + i * gap;
			// The current page is filled with the fill colour and the others with the page colour,
			// which is transparent by default; the stroke ring is then drawn over every dot.
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
			canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// count * 2r + (count - 1) * r equals the drawn row width, 48 px in the example above, and
		// the extra pixel covers truncation to int. With no pages, only the padding plus one is
		// requested.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already set on the pager, so callers register theirs through
		// setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must have been called first.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The measured width depends on the page count, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
