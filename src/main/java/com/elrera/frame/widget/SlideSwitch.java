package com.elrera.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch drawn in code: a rounded track, green when on and grey when off, with a white
 * knob at the right or left end. A tap flips it; a slide sets it on (right) or off (left). Either
 * change is reported to the OnChangedListener; setChecked is not.
 */
public class SlideSwitch extends View {

	public interface OnChangedListener {
		public void OnChanged(SlideSwitch wiperSwitch, boolean checkState);
	}

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private boolean mChecked;
	private OnChangedListener mListener;
	private float mDownX;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		float radius = h / 2 - 2;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, radius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			boolean checked = Math.abs(dx) > mTouchSlop ? dx > 0 : !mChecked;
			if (checked != mChecked) {
				setChecked(checked);
				if (mListener != null) {
					mListener.OnChanged(this, checked);
				}
			}
			return true;
		}
		return true;
	}
}
