/*
 * Shows comments, each with the author's head image, name, star score, creation date, text and a
 * grid of attached images. getView builds a new row on each call and formats createtime.time as a
 * date through a Calendar and formatter shared by all rows. It fills an inner GridView with
 * P10ImageAdapter, and any tap in that grid opens P18SunsingleImageDetailActivity with all of the
 * comment's image URLs. setData replaces the list and triggers a redraw.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P18SunsingleImageDetailActivity;
import com.elrera.haguang.utils.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class P10Adapter extends BaseAdapter {

	private List<JSONObject> data;
	private Context context;
	private FinalBitmap fb;
	/**
	 * The Calendar and the formatter are created once and reused for every row, so getView must
	 * run on one thread at a time, as it does on the UI thread.
	 */
	private Calendar calendar;
	private DateFormat formatter;
	/**
	 * This is reassigned on each getView call and holds only the images of the row built last, or
	 * null when that row had none.
	 */
	private List<JSONObject> imageList;
	
	public P10Adapter(Context context,List data) {
		this.data=data;
		this.context = context;
		
		fb = FinalBitmap.create(context);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		calendar = Calendar.getInstance();
	}
	
	public void setData(List<JSONObject> data) {
		this.data=data;
		this.notifyDataSetChanged();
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
		View retval = inflater.inflate(R.layout.adapter_p10_comment, null);
		
		ImageView ivHeadImg = (ImageView)retval.findViewById(R.id.p10_adapter_head_img);
		TextView tvName = (TextView)retval.findViewById(R.id.p10_adapter_name);
		RatingBar rating = (RatingBar)retval.findViewById(R.id.p10_adapter_rating);
		TextView tvTime = (TextView)retval.findViewById(R.id.p10_adapter_time);
		TextView tvContent = (TextView)retval.findViewById(R.id.p10_adapter_content);
		GridView grid = (GridView)retval.findViewById(R.id.p10_adapter_image);

		JSONObject obj = data.get(i);
		
		String head = obj.getString("user_headImage");
		// A comment without user_headImage leaves the head image at its layout default.
		if (head!=null) {
			fb.display(ivHeadImg, head);
		}
		
		tvName.setText(obj.getString("userName"));
		// The score is truncated to a whole number, so 4.7 shows four stars.
		rating.setRating(obj.getFloat("score").intValue());
		
		JSONObject timeObj = obj.getJSONObject("createtime");
		// createtime must be an object whose time field is in milliseconds; the formatter prints
		// it as year-month-day.
		calendar.setTimeInMillis(timeObj.getLong("time"));
		
		tvTime.setText(formatter.format(calendar.getTime()));
		tvContent.setText(obj.getString("comment"));
		
		final JSONArray imgArr = obj.getJSONArray("comment_URLList");
        if(null!=imgArr && imgArr.size()>0){
        	imageList = new ArrayList<JSONObject>();
            for (int j = 0; j < imgArr.size(); j++) {             	
            	JSONObject proObj = imgArr.getJSONObject(j);
            	imageList.add(proObj);
            }
        }
        else{
        	// A missing or empty comment_URLList gives the grid adapter a null list.
        	imageList = null;
        }
        
        grid.setAdapter(new P10ImageAdapter(
        		imageList,
				context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 Intent intent = new Intent(context, P18SunsingleImageDetailActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 // The url of each entry in comment_URLList is collected in order into the
				 // imageList extra, whichever cell was tapped.
				 String[] imageUrls=new String[imgArr.size()];
				 for(int j=0;j<imgArr.size();j++){
					 imageUrls[j]=imgArr.getJSONObject(j).getString("url");
				 }
				 intent.putExtra("imageList", imageUrls);
				 context.startActivity(intent);
				 Common.setTransition(context);
			}
		});
	    
	    return retval;
	  }
	 
	 
}
