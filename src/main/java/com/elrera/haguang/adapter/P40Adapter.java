/*
 * Shows limited-offer items, each a fastjson JSONObject. A row shows the item's image, name,
 * current price, original price and a discount figure computed from the two. Every getView call
 * inflates a fresh row. setData swaps the list and redraws at once.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.haguang.R;

import java.util.List;

public class P40Adapter extends BaseAdapter {

	private int[] hours = { 8, 12, 16, 20, 24 };

	FinalBitmap fb;

	Boolean canEnter;

	private List<JSONObject> data;
	private Context context;

	/**
	 * Takes a raw List assigned unchecked. Every element must be a fastjson JSONObject, or getView
	 * throws ClassCastException.
	 */
	public P40Adapter(Context context, List data, Boolean canEnter) {
		this.data = data;
		this.context = context;
		this.canEnter = canEnter;
		this.fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return data != null ? data.get(i) : null;
	}

	/**
	 * Unlike the setters in the other adapters, this one triggers the redraw itself.
	 */
	public void setData(List<JSONObject> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The recycled view is ignored; each call inflates and looks up a new row.
		View retval = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.adapter_p40_limit, null);
		ImageView iv = (ImageView) retval.findViewById(R.id.p40_adaper_img);
		TextView name = (TextView) retval.findViewById(R.id.p40_name_adapter);
		TextView tvPrice = (TextView) retval
				.findViewById(R.id.p40_price_adapter);
		TextView tvOriprice = (TextView) retval
				.findViewById(R.id.p40_oriprice_adapter);
		TextView tvZhekou = (TextView) retval.findViewById(R.id.p40_zhekou);

		JSONObject obj = data.get(i);

		String price = obj.getString("price");
		String oriprice = obj.getString("originalPrice");

		// Gives the discount in tenths: price "80" over originalPrice "100" gives 8.0, shown as
		// "8.0折". Both strings must parse as numbers.
		double zhekou = (Double.parseDouble(price) / Double
				.parseDouble(oriprice)) * 10;

		fb.display(iv, obj.getString("url"));
		name.setText(obj.getString("name"));
		tvPrice.setText("￥" + price);
		tvPrice.setGravity(Gravity.CENTER);
		// The view with id p40_zhekou receives the original price, and the one with id
		// p40_oriprice receives the discount text.
		tvZhekou.setText("￥" + oriprice);
		tvOriprice.setText(String.format("%.1f", zhekou) + "折");

		return retval;
	}
}
