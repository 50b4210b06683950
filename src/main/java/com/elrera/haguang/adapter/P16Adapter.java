/*
 * Pages a ViewPager over a list of image strings. The page count is the list size, and each page
 * is an inflated item_image layout that is added at index 0 of the pager and serves as its own key
 * object.
 */
package com.elrera.haguang.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrera.haguang.R;

import java.util.List;

public class P16Adapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ViewPager viewPager;
	private List<String > imagesBeans;
	
	public P16Adapter(LayoutInflater linflater, ViewPager viewPager,List<String > imagesBeans) {
		inflater = linflater;
		this.viewPager = viewPager;
		this.imagesBeans = imagesBeans;
	}

	@Override
	public int getCount() {
		return imagesBeans.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Folds the position into the list's range. A position at or past the size wraps by
		// modulo, and a negative one is negated, so with 3 images position 7 becomes 1 and
		// position -2 becomes 2.
		int localP = position;
		if(localP >= imagesBeans.size()){
			localP  = localP % imagesBeans.size();
		}else if(localP < 0){
			localP = -localP;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.item_image, null);
		ImageView view = (ImageView) imageLayout.findViewById(R.id.item_img);
		// Every page gets the same launcher drawable as its background, whatever its position or
		// list entry.
		view.setBackgroundResource(R.drawable.ic_launcher);
		((ViewPager) container).addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The views match because instantiateItem returns the page view itself as the key.
		return view == object;
	}
	
}
