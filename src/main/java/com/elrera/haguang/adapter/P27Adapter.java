/*
 * Lists the user's shared items in recycled rows showing picture, name, price and score, and opens
 * the item's detail screen when most parts of the row are tapped. getView builds or reuses a row
 * and its holder, attaches one click listener for that position to eight of the row's views, then
 * fills the views from the item at that position. The listener reads the data list again at click
 * time to get the goods id and type it passes to the detail screen.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.bean.P27Bean;
import com.elrera.haguang.utils.Common;

import java.util.List;

public class P27Adapter extends BaseAdapter {

	/**
	 * May be null, which getCount treats as empty; the click listener reads it again when tapped,
	 * so it sees the list as it is then.
	 */
	List<P27Bean> data;
	Context context;
	private FinalBitmap fBitmap;

	/**
	 * Uses the FinalBitmap passed in by the caller instead of creating its own.
	 */
	public P27Adapter(Context context, List<P27Bean> data, FinalBitmap fBitmap) {
		this.data = data;
		this.context = context;
		this.fBitmap = fBitmap;
	}

	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the rows
	 * to show the new items.
	 */
	public void setData(List<P27Bean> data) {
		this.data = data;
	}
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row gets its views looked up once and kept in a holder stored as the view's tag; a
		// recycled row gets that holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_p27_myshare, null);
			mHolder = new ViewHolder();
			mHolder.imageView_pic = (ImageView) convertView.findViewById(R.id.imageView_pic);
			mHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			mHolder.textView_score = (TextView) convertView.findViewById(R.id.textView_score);
			mHolder.textView_price = (TextView) convertView.findViewById(R.id.textView_price);
			mHolder.textView_buyCount = (TextView) convertView.findViewById(R.id.textView_buyCount);
			mHolder.ratingBar_score = (RatingBar) convertView.findViewById(R.id.ratingBar_score);
			mHolder.myshare=convertView.findViewById(R.id.myshare);
			mHolder.buy=convertView.findViewById(R.id.p09_buy_now);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Built on every call instead of being kept in the holder, so a recycled row always opens
		// the item at the position it now shows rather than the one it first showed.
		View.OnClickListener click=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, P10Detail.class);
				intent.putExtra("proId", data.get(position).getGoodsid());
				intent.putExtra("protype", data.get(position).getGoodstype());
				// Needed because the context here is not guaranteed to be an Activity, and
				// starting an activity from any other context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Common.setTransition(context);
			}
		};
		mHolder.buy.setOnClickListener(click);
		mHolder.imageView_pic.setOnClickListener(click);
		mHolder.myshare.setOnClickListener(click);
		mHolder.ratingBar_score.setOnClickListener(click);
		mHolder.textView_buyCount.setOnClickListener(click);
		mHolder.textView_name.setOnClickListener(click);
		mHolder.textView_price.setOnClickListener(click);
		mHolder.textView_score.setOnClickListener(click);

		P27Bean bean=data.get(position);
		fBitmap.display(mHolder.imageView_pic, bean.getUrl());
		mHolder.textView_name.setText(bean.getName());
		mHolder.textView_price.setText("￥"+bean.getPrice());
		// Same score rule as the collect list: only a positive score, whole or not, is shown, and
		// anything null, blank or zero falls back to 5.
		if(bean.getScore()!=null&&!bean.getScore().trim().equals("")&&Float.parseFloat(bean.getScore().trim())>0){
			mHolder.ratingBar_score.setRating(Float.valueOf(bean.getScore()));
			mHolder.textView_score.setText(bean.getScore());
		}else{
			mHolder.ratingBar_score.setRating(5f);
			mHolder.textView_score.setText("5");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_pic;
		TextView textView_name;
		TextView textView_score;
		TextView textView_price;
		TextView textView_buyCount;
		RatingBar ratingBar_score;
		View myshare;
		View buy;
	}
}
