/*
 * Shows a product list in which each row has an image, a name, a score, a rating bar, a price and
 * a buy button. getView builds a new row on each call from that row's fastjson object. Both the
 * buy button and the whole row open P10Detail with the product id as the "proId" extra. setData
 * swaps in a new list and asks the attached views to redraw.
 */
package com.elrera.haguang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.utils.Common;

import java.util.List;

public class P09Adapter extends BaseAdapter {

	private List<JSONObject> data;
	private Context context;
	FinalBitmap fb;
	
	public P09Adapter(Context context,List data) {
		this.data=data;
		this.context = context;
		fb = FinalBitmap.create(context);
	}
	
	/**
	 * notifyDataSetChanged makes the attached list call getCount and getView again against the new
	 * list; passing null empties it.
	 */
	public void setData(List<JSONObject> data) {
		this.data=data;
		notifyDataSetChanged();
	}
	
	 @Override
	  public int getCount() {
	    return (data!=null)?data.size():0;
	  }
	 
	 @Override
	  public Object getItem(int i) {
	    return (data!=null)?data.get(i):null;
	  }
	 
	 @Override
	  public long getItemId(int i) {
	    return i;
	  }
	 
	 @SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	  public View getView(int i,View view,ViewGroup viewGroup) {
		
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View retval = inflater.inflate(R.layout.adapter_p09_prolist, null);
		
		ImageView iv = (ImageView)retval.findViewById(R.id.p09_img_adapter);
		TextView name = (TextView)retval.findViewById(R.id.p09_name_adapter);
		TextView score = (TextView)retval.findViewById(R.id.p09_score_adapter);
		TextView price = (TextView)retval.findViewById(R.id.p09_price_adapter);
		TextView view1 = (TextView)retval.findViewById(R.id.p09_buy_adapter);
		RatingBar rb = (RatingBar)retval.findViewById(R.id.p09_ratingBar);
		
		Button buy_now = (Button)retval.findViewById(R.id.p09_buy_now);
		// It is final so that both click handlers read this row's object rather than the object of
		// whichever row is built last.
		final JSONObject obj = data.get(i);
		buy_now.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
			   Intent intent = new Intent(context, P10Detail.class);
			
			   intent.putExtra("proId", obj.getString("id"));
			   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   context.startActivity(intent);
			   Common.setTransition(context);
             }
			
		});
		
		
		fb.display(iv, obj.getString("url"));
		name.setText(obj.getString("name"));
		String objScore = obj.getString("score");
		
		// A score of 0 or less leaves the score text and the rating bar at their layout defaults.
		try {
			// The score is parsed again for each use. For example, "4" sets the text to "4" and
			// the bar to 4.
			if (Integer.parseInt(objScore) > 0) {
				score.setText(objScore);
			}
			
			if (Integer.parseInt(objScore) > 0) {
				rb.setRating(Integer.parseInt(objScore));
			}
			
		} catch (Exception e) {
			// A missing, empty or non-integer score shows the full rating.
			rb.setRating(5);
		}
		rb.setClickable(false);
		// A price that has a decimal point is shown as is, so "12.5" becomes "￥12.5". A price
		// without one is trimmed and gets ".00" added, so " 12 " becomes "￥12.00".
		if (obj.getString("price").contains(".")) {
			price.setText("￥"+obj.getString("price"));
		}else{
			price.setText("￥"+obj.getString("price").trim()+".00");
		}
		
		retval.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context, P10Detail.class);
				intent.putExtra("proId", obj.getString("id"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
				Common.setTransition(context);
				
			}
		});
	    
	    return retval;
	  }
}
