/*
 * Feeds a list of goods, each a Map with the keys "url", "goodsId" and "goodsName", into rows that
 * show an image and a name. Tapping a row opens P10Detail with that goods id as the "proId" extra.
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

import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.utils.Common;

import java.util.List;
import java.util.Map;

public class P12ListAdapter extends BaseAdapter {

	/**
	 * Backing rows. When this is null, getCount reports 0 and getItem returns null.
	 */
	List<Map> data;
	private FinalBitmap fb;

	public P12ListAdapter(Context context, List data) {
		super();
		this.data = data;
		fb = FinalBitmap.create(context);
		this.context = context;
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
	
	private Context context;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no image or
		// click listener carries over from another position.
		View retval = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.adapter_p12_p21_list, null);
		ImageView iv = (ImageView) retval.findViewById(R.id.p12_img_adapter);
		TextView tv = (TextView) retval.findViewById(R.id.p12_name_adapter);
		final Map obj = this.data.get(position);
		String url = (String) obj.get("url");
		final String id = (String) obj.get("goodsId");
		// With an empty url nothing is loaded, and the image view keeps its layout default.
		if (StringUtil.isNotEmpty(url)) {
			fb.display(iv, url);
		}
		tv.setText(obj.get("goodsName").toString());
		retval.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, P10Detail.class);
				intent.putExtra("proId", id);
				// The stored context may not be an Activity, and starting an activity from any
				// other kind of context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Common.setTransition(context);
			}	
		});
		return retval;
	}

}
