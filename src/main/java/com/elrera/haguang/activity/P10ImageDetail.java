/*
 * Shows images from URLs passed in the intent as swipeable pages in an auto-scrolling pager with a
 * circle indicator. onCreate reads the URLs, then initViewpager makes one blank white ImageView
 * per URL. The adapter loads each URL into its view through FinalBitmap when the pager builds that
 * page. After setup, a down and an up touch event are sent straight to the pager.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.widget.autoViewpager.AutoScrollViewPager;
import com.elrera.frame.widget.viewpagerindicator.CirclePageIndicator;
import com.elrera.frame.widget.viewpagerindicator.PageIndicator;
import com.elrera.haguang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P10ImageDetail extends BaseActivity {
	private PageIndicator mIndicator;
	private AutoScrollViewPager scrollPager;
	private FinalBitmap fb;
	/**
	 * Index i here goes with urls index i. The page count comes from this list, not from urls.
	 */
	private List<ImageView> imageList=new ArrayList<ImageView>();
	private List<String> urls=new ArrayList<String>();
	private PagerAdapter pagerAdapter=new PagerAdapter(){

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is taken from imageList, not created here. A page that was destroyed
			// and is rebuilt re-adds the same view and loads its URL again.
			ImageView iv=imageList.get(position);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(param);
			// Keeps a page that has no URL at its index from being loaded.
			if(position<urls.size()){
				fb.display(iv, urls.get(position));
			}
			iv.requestFocus();
			container.addView(iv);
			return iv;
		}
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p10_detail_image);
		// fb has to exist before the pager builds any page, because instantiateItem uses it.
		fb = FinalBitmap.create(this);
		// The image URLs come as a String array under "imageList", as for the review photo viewer.
		String[] imgArr = getIntent().getStringArrayExtra("imageList");
		// A missing extra leaves urls empty, so the pager has zero pages.
		if (imgArr != null) {
			urls.addAll(Arrays.asList(imgArr));
		}
		this.initViewpager();
		
	}
	
	private void initViewpager(){
		imageList.clear();
		scrollPager=(AutoScrollViewPager)findViewById(R.id.p10_view_pager);
		scrollPager.setAdapter(pagerAdapter);
		scrollPager.setInterval(5000);//设置间隔时间  
		scrollPager.startAutoScroll();//开始滑动  
				
		for(int i=0;i<urls.size();i++){
			ImageView iv=new ImageView(this);
			iv.setBackgroundColor(this.getResources().getColor(R.color.white));
			imageList.add(iv);
		}
		// The adapter was attached while imageList was empty. This call moves the count from 0 to
		// urls.size().
		pagerAdapter.notifyDataSetChanged();
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The indicator is bound after the count is updated, so it draws one dot per image.
		mIndicator.setViewPager(scrollPager);
		mIndicator.notifyDataSetChanged();

		//模拟一次点击：先 ACTION_DOWN
		long downTime = SystemClock.uptimeMillis();   
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100.0f, 250.0f, 0);   
		//下面是模拟ACTION_UP的情况   

		final MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100.0f, 250.0f, 0);   
		// Both events use the same downTime and point (100, 250). They go straight to the pager's
		// onTouchEvent, bypassing normal view dispatch.
		scrollPager.onTouchEvent(downEvent);   
		scrollPager.onTouchEvent(upEvent);   
		//最后回收事件对象
		downEvent.recycle();   
		upEvent.recycle(); 
	}
	
	
}
