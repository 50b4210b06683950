/*
 * Shows products from a list of fastjson objects as grid cells and opens the product list screen
 * for the tapped product. Each getView call inflates a new cell, loads product_imageURL into its
 * image with FinalBitmap and shows product_title passed through StringUtil.setPoint with 4. The
 * click handler captures that cell's object and sends its product_id as the "id" extra to
 * P09Prolist.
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
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P09Prolist;
import com.elrera.haguang.utils.Common;

import java.util.List;

public class P04GridAdapter extends BaseAdapter {

	List<JSONObject> data;
	private FinalBitmap fb;
	private Context context;


	/**
	 * The list is kept as given, so changes to it show on the next redraw; a null list makes
	 * getCount return 0, so no cells are requested.
	 */
	public P04GridAdapter(Context context,List data) {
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
		View retval = inflater.inflate(R.layout.adapter_p08_category, null);
		
		ImageView iv = (ImageView)retval.findViewById(R.id.p08_adapter_img);
		TextView tv = (TextView)retval.findViewById(R.id.p08_adapter_txt);
		
		final JSONObject obj = data.get(i);
		fb.display(iv, obj.getString("product_imageURL"));
		tv.setText(StringUtil.setPoint(obj.getString("product_title"), 4));
	    
		retval.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context, P09Prolist.class);
				intent.putExtra("id", obj.getString("product_id"));
				// This flag is needed to start an activity from a context that is not an Activity,
				// such as the application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
				Common.setTransition(context);
				
			}
		});
		return retval;
	  }
}
