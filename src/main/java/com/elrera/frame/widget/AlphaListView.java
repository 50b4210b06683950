/*
 * Builds a list with an alphabet side bar: a RelativeLayout that stacks a full-size ListView, a
 * centred overlay that shows the touched index letter, and a narrow Sliderbar pinned to the right
 * edge. setAdapter hands the list and overlay to the bar and rebuilds its index from the adapter's
 * sections. notifyDataSetChanged refreshes both the list and the bar after the data changes.
 */
package com.elrera.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *  带有字母选择功能的ListView
 */
public class AlphaListView extends RelativeLayout {
	private ListView mListView;
	private TextView mShowText;
	private Sliderbar mSliderbar;
	private BaseAdapter adapter;
	
	public AlphaListView(Context context) {
		super(context);
		init(context);
	}

	public AlphaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlphaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context ctx) {
		// 初始化
		LayoutParams lp_match = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView = new ListView(ctx);
		mListView.setLayoutParams(lp_match);
		// Children are added in drawing order, so the overlay and the bar, added later, sit on top
		// of the list.
		addView(mListView);
		
		mShowText = new TextView(ctx);
		mShowText.setTextColor(Color.WHITE);
		mShowText.setTextSize(30);
		mShowText.setBackgroundColor(Color.GRAY);
		LayoutParams lp_wrap = new LayoutParams(100, 100);
		lp_wrap.addRule(CENTER_IN_PARENT);
		mShowText.setPadding(20, 20, 20, 20);
		mShowText.setLayoutParams(lp_wrap);
		mShowText.setGravity(Gravity.CENTER); 
		// Hidden until the bar shows it on touch down, and hidden again on touch up.
		mShowText.setVisibility(View.GONE);
		addView(mShowText);
		
		mSliderbar = new Sliderbar(ctx);
		LayoutParams lp_bar = new LayoutParams(50, LayoutParams.MATCH_PARENT);
		lp_bar.addRule(ALIGN_PARENT_RIGHT);
		lp_bar.setMargins(0, 20, 0, 20);
		mSliderbar.setLayoutParams(lp_bar);
		addView(mSliderbar);
	}
	
	public void setSliderSelectBackColor(int color){
		mSliderbar.setSelectColor(color);
	}
	public void setSliderSelectBackRes(int resId){
		mSliderbar.setSelectRes(resId);
	}
	
	/**
	 * The adapter must implement SectionIndexer, since the bar casts it to read the index
	 * sections.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		mListView.setAdapter(adapter);
		mSliderbar.setView(mListView, mShowText);
		mSliderbar.updateData();
	}
	
	public void notifyDataSetChanged(){
		// Requires setAdapter to have run first, since the adapter field starts unset.
		adapter.notifyDataSetChanged();
		mSliderbar.updateData();
	}
	
	public ListView getListView(){
		return mListView;
	}
}
