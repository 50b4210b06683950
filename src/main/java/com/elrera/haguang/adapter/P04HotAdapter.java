/*
 * Shows hot items as cells and opens the detail screen for the tapped one. Each getView call
 * inflates a new cell, loads the hot_imageURl value into its image with FinalBitmap and shows
 * hot_title. The click handler captures that cell's object and sends its hot_id as the "proId"
 * extra to P10Detail.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.utils.Common;

import java.util.List;

public class P04HotAdapter extends BaseAdapter {

	List<JSONObject> data;
	private FinalBitmap fb;
	private Context context;

	/**
	 * A null list is allowed and gives an empty adapter; a non-null list is used as given.
	 */
	public P04HotAdapter(Context context,List data) {
		this.data=data;
		fb = FinalBitmap.create(context);
		this.context = context;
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
	 
	 @Override
	  public View getView(int i,View view,ViewGroup viewGroup) {
		
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View retval = inflater.inflate(R.layout.adapter_p04_main_page_hot, null);
		
		ImageView iv = (ImageView)retval.findViewById(R.id.p04_hot_img);
		TextView tv = (TextView)retval.findViewById(R.id.p04_hot_txt);
		
		final JSONObject obj = data.get(i);
		fb.display(iv, obj.getString("hot_imageURl"));
		
		// Full-width parentheses become ASCII ones, so "A（B）" shows as "A(B)". hot_title must be
		// present, because replaceAll is called on it directly.
		String hotTitle = obj.getString("hot_title").replaceAll("（", "(").replaceAll("）", ")");
		tv.setText(hotTitle);
		
		retval.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context, P10Detail.class);
				intent.putExtra("proId", obj.getString("hot_id"));
				// NEW_TASK lets the start succeed when the stored context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
				Common.setTransition(context);
				
			}
		});
	    
	    return retval;
	  }
}
