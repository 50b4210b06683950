/*
 * Draws the adapter's section titles as an evenly spaced vertical column and turns touches into
 * list jumps. setView must be called with the list and overlay before updateData or any touch,
 * since both use them. updateData copies the section titles from the list's adapter, onDraw spaces
 * them down the height, and onTouchEvent maps the touch height to an entry, shows it in the
 * overlay and scrolls the list to that section.
 */
package com.elrera.frame.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 字母选择栏
 *
 */
public class Sliderbar extends View {
	private ArrayList<String> mIndexList;
	private Paint paint;
	private int selectColor;
	/**
	 * -1 means no selected-state background resource, so only the colour is used.
	 */
	private int selectRes = -1;
	private ListView mListView;
	private TextView mShowCapital;

	public Sliderbar(Context context) {
		super(context);
		init();
	}
	public Sliderbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public Sliderbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(12f);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		selectColor = Color.LTGRAY; 
		mIndexList = new ArrayList<String>();
	}
	public void setSelectColor(int colr) {
		selectColor =colr;
	}
	public void setSelectRes(int resId) {
		selectRes = resId;
	}
	
	public void setView(ListView lv, TextView capital){
		this.mListView = lv;
		this.mShowCapital = capital;
	}
	
	public void updateData(){
		// A null adapter leaves the index list empty. A null sections array also skips
		// invalidate.
		mSectionIndexer = (SectionIndexer) mListView.getAdapter();
		mIndexList.clear();
		if (mSectionIndexer != null) {
			Object[] sectionsArr = mSectionIndexer.getSections();
			if (sectionsArr == null) 
				return ;
			for (int i = 0; i < sectionsArr.length; i++) {
				mIndexList.add(sectionsArr[i].toString());
			}
			invalidate();
		}
	}
	
	private SectionIndexer mSectionIndexer;
	@Override
	protected void onDraw(Canvas canvas) {
		float widthCenter = getMeasuredWidth() / 2;
		if (mIndexList != null && !mIndexList.isEmpty()) {
			// Each entry gets an equal slot, with its baseline at the slot's middle: 520 px and 26
			// entries give 20 px slots and baselines at 10, 30, 50 and so on.
			float height = getMeasuredHeight() / mIndexList.size();
			for (int i = 0; i < mIndexList.size(); i++) {
				canvas.drawText(String.valueOf(mIndexList.get(i)), widthCenter, (i + 0.5f) * height, paint);
			}
		}
		super.onDraw(canvas);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (mIndexList==null || mIndexList.isEmpty()) {
			return false;
		}
		float y = event.getY();
		// Scales the touch height to an entry index, e.g. y = 130 on a 520 px bar with 26 entries
		// gives 130 × 26 / 520 = 6.5, truncated to 6; the clamps keep drags above or below the bar
		// on the first or last entry.
		int index = (int)((y * mIndexList.size())/getMeasuredHeight());
		if (index>=mIndexList.size()) {
			index = mIndexList.size()-1;
		}
		else if (index <0) {
			index =0;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(selectColor);
			if (selectRes!=-1) {
				setBackgroundResource(selectRes);
			}
			mShowCapital.setVisibility(View.VISIBLE);
		// ACTION_DOWN falls through to here, so the first touch also updates the overlay and jumps
		// the list.
		case MotionEvent.ACTION_MOVE:
			mShowCapital.setText(mIndexList.get(index)+"");
			if (mSectionIndexer == null) {
				mSectionIndexer = (SectionIndexer) mListView.getAdapter();
			}
			int position = mSectionIndexer.getPositionForSection(mIndexList.get(index).charAt(0));
			// When the indexer reports -1 the list stays where it is, but the touch is still
			// consumed.
			if (position == -1) {
				return true;
			}
			mListView.setSelection(position);
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundColor(Color.TRANSPARENT);
			mShowCapital.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	return true;

	}
}
