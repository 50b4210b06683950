/*
 * Shows a list of fastjson objects as message rows, putting each object's title, content and
 * createtime strings into three text views. The adapter holds the list by reference. setData swaps
 * in a new list and asks the list view to redraw. A null list counts as zero rows.
 */
package com.elrera.haguang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.haguang.R;

import java.util.List;

/**
 * Message rows: title, content and createtime of each message.
 */
public class P05Adapter extends BaseAdapter {

	/**
	 * Assigned, not copied, by the constructor and by setData; may be null, which getCount reports
	 * as no rows.
	 */
	private List<JSONObject> data;
	private Activity activity;

	public P05Adapter(Activity activity, List<JSONObject> data) {
		this.activity = activity;
		this.data = data;
	}

	public void setData(List<JSONObject> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (data != null) ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return (data != null) ? data.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Inflates only when no recycled row is offered; passing the parent with attach false
			// applies the layout's own size params while the list view adds the row itself.
			view = LayoutInflater.from(activity).inflate(R.layout.adapter_p05_message, viewGroup, false);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.p05_adapter_title);
		TextView tvContent = (TextView) view.findViewById(R.id.p05_adapter_content);
		TextView tvTime = (TextView) view.findViewById(R.id.p05_adapter_time);

		// All three texts are set on every call, so a recycled row never keeps the previous
		// message's text.
		JSONObject obj = data.get(i);
		tvTitle.setText(obj.getString("title"));
		tvContent.setText(obj.getString("content"));
		tvTime.setText(obj.getString("createtime"));
		return view;
	}
}
