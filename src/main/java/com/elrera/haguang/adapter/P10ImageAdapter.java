/*
 * Shows the image at each object's url key in a grid cell. All cells load through one FinalBitmap
 * made from the context at construction. A null list counts as empty, and item ids are just
 * positions.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;

import java.util.List;

/**
 * The photos of one comment, shown in a grid; a null list shows none.
 */
public class P10ImageAdapter extends BaseAdapter {

	private List<JSONObject> data;
	private FinalBitmap fb;

	public P10ImageAdapter(List<JSONObject> data, Context context) {
		this.data = data;
		// Created once per adapter, so every cell of this grid goes through the same loader.
		fb = FinalBitmap.create(context);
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
			// Inflates from the parent's context, so the adapter keeps no activity; recycled cells
			// skip inflation.
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_p10_image, viewGroup, false);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.p10_adapter_image_img);
		// Runs for reused cells too, so each cell is handed the url of its current position.
		fb.display(iv, data.get(i).getString("url"));
		return view;
	}
}
