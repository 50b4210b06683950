/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the "imageList" extra.
 * onCreate copies the array into imagesBeans, which the inner MyAdapter reads for both its page
 * count and its per-page URL. Each page is an inflated item layout whose ImageView FinalBitmap
 * fills from the URL. A page-change listener keeps the title showing "current/total", and the back
 * layout closes the activity.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.haguang.R;

import java.util.ArrayList;
import java.util.List;

public class P18SunsingleImageDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.viewFlipper_image)
	ViewPager viewFlipper_image;
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;

	private String[] imgArr;
	List<String> imagesBeans;

	private FinalBitmap finalBitmap;

	LinearLayout imageView_toback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p18_sunsingle_image_detail);
		finalBitmap = FinalBitmap.create(this);
		
		// The extra must be a String[]. Another type fails the cast, and a missing extra makes the
		// loop below throw on imgArr.length.
		imgArr = (String[]) getIntent().getExtras().get("imageList");
		
		imagesBeans = new ArrayList<String>();
		for (int i = 0; i < imgArr.length; i++) {
			imagesBeans.add(imgArr[i]);
		}
		MyAdapter adapt = new MyAdapter(this.getLayoutInflater(),
				viewFlipper_image);
		viewFlipper_image.setAdapter(adapt);
		
		// onPageSelected does not fire for the page shown first, so the title is seeded here, e.g.
		// "1/4" for four images.
		textView_title.setText("1/" + String.valueOf(imagesBeans.size()));
		viewFlipper_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so selecting position 2 of 4 shows "3/4".
				textView_title.setText(String.valueOf(position + 1) + "/"  + String.valueOf(imagesBeans.size()));
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		imageView_toback = (LinearLayout) this.findViewById(R.id.iv_left_layout);
		imageView_toback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Finishes only when the clicked view is the back layout; any other id is ignored.
	 */
	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;

		default:
			break;
		}
	}

	class MyAdapter extends PagerAdapter {


		private LayoutInflater inflater;
		private ViewPager viewPager;

		public MyAdapter(LayoutInflater linflater, ViewPager viewPager) {
			this.inflater = linflater;
			this.viewPager = viewPager;
		}

		@Override
		public int getCount() {
			return imagesBeans.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view that instantiateItem returned for this page, which is the object passed
		 * in.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position >= imagesBeans.size()) {
				position = position % imagesBeans.size();
			}
			if(position<0){
				position = -position;
			}
			((ViewPager) container).removeView((View) object);

		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without a parent because the pager attaches it itself just below.
			View imageLayout = inflater.inflate(R.layout.item_image, null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.item_img);

			// The launcher drawable sits behind the image while FinalBitmap loads the URL.
			imageView.setBackgroundResource(R.drawable.ic_launcher);

			finalBitmap.display(imageView, imagesBeans.get(position));

			((ViewPager) view).addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}
	}

}
