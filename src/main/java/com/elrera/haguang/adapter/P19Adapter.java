/*
 * Shows special packages as list rows, each with its index, prices, savings and one sub-view per
 * product in the package. getView binds a P19Bean through a cached ViewHolder. The row's button
 * sends a user with no USER_ID to LoginActivity; otherwise it calls addToCart, which posts the
 * package id to the cart endpoint and reports the reply in a toast. setData swaps the list without
 * redrawing, so the caller then has to call notifyDataSetChanged.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.bean.P19Bean;
import com.elrera.haguang.utils.Common;

import java.util.List;

public class P19Adapter extends BaseAdapter {

	List<P19Bean> data;
	private FinalBitmap fb;
	private String productId;

	public P19Adapter(Context context, List<P19Bean> data, FinalBitmap fb,String productId) {
		super();
		this.data = data;
		this.fb = fb;
		this.productId = productId;
		this.context = context;
	}
	
	public void setData(List<P19Bean> data) {
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data == null?0:data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		ViewHolder mHolder = null;
		// Rows are recycled. A new row does its findViewById lookups once and stores them in its
		// tag, and a reused row reads them back.
		if (convertView==null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_p19_special_packages_item, null);
			mHolder = new ViewHolder();
			mHolder.textView_num = (TextView)  convertView.findViewById(R.id.textView_num);
			mHolder.layout_commodity = (LinearLayout) convertView.findViewById(R.id.layout_commodity);
			mHolder.textView_price = (TextView) convertView.findViewById(R.id.textView_price);
			mHolder.textView_original_price = (TextView) convertView.findViewById(R.id.textView_original_price);
			mHolder.textView_rabate_price = (TextView) convertView.findViewById(R.id.textView_rabate_price);
			mHolder.textView_save = (TextView) convertView.findViewById(R.id.textView_save);
			mHolder.button_addtocart = (Button) convertView.findViewById(R.id.button_addtocart);
			mHolder.textView_fanli = (TextView) convertView.findViewById(R.id.textView_fanli);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final P19Bean bean = data.get(position);
		
		// Numbering is one-based, so position 0 shows "1".
		mHolder.textView_num.setText(String.valueOf(position+1));
		mHolder.textView_price.setText(bean.getPrice().toString());
		mHolder.textView_original_price.setText(bean.getOriginalPrice().toString());
		mHolder.textView_rabate_price.setText(bean.getRebatePrice().toString());
		// Savings are the original price minus the package price, as a double, so 120.0 and 99.5
		// give "20.5".
		mHolder.textView_save.setText(String.valueOf(bean.getOriginalPrice().doubleValue() - bean.getPrice().doubleValue()));
		// Rebate views are shown, as on every other screen, only to user type "2" with the "rebate"
		// setting on; both ways, since rows are recycled.
		int fanli = AppSession.USER_TYPE.trim().equals("2") && PreferencesUtil.getBooleanPreferences(context, "rebate", false) ? View.VISIBLE : View.GONE;
		mHolder.textView_rabate_price.setVisibility(fanli);
		mHolder.textView_fanli.setVisibility(fanli);
		
		mHolder.button_addtocart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When USER_ID is empty, the login screen opens instead of a cart request being
				// sent.
				if(AppSession.USER_ID.equals("")){
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Common.setTransition(context);
				}else{
					// The listener is replaced on every bind, so the captured position is the one
					// the row currently shows.
					addToCart(position);
				}
			}
		});
		
		// Product sub-views from the row's previous use are removed before this package's products
		// are added.
		mHolder.layout_commodity.removeAllViews();
		for (int i = 0; i < bean.getProductList().size(); i++) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p19_item_commodity, null);
			mHolder.layout_commodity.addView(view);
			TextView textView_name = (TextView) view.findViewById(R.id.textView_name);
			textView_name.setText(bean.getProductList().get(i).getName());
			ImageView imageView_url = (ImageView) view.findViewById(R.id.imageView_url);
			// A product with an empty url gets no image load, and its view stays as inflated.
			if(bean.getProductList() != null && bean.getProductList().size() > 0 && bean.getProductList().get(i).getUrl().length() > 0){
				fb.display(imageView_url, bean.getProductList().get(i).getUrl());
			}
		}
		return convertView;
	}
	
	/**
	 * Posts a single package item to the cart with ordertype "3" and amount "1". A refusal in the
	 * reply is shown with the server's message.
	 */
	private void addToCart(int position){
		
		// data is read when the request is sent, so a setData between the bind and the click
		// changes which package the position points to.
		AjaxParams params = new AjaxParams();
		params.put("userid", AppSession.USER_ID);
		params.put("goodsid", data.get(position).getID());
		params.put("ordertype", "3");
		params.put("amount", "1");
		params.put("extend_year", "");
		
		FinalHttp fh = new FinalHttp();  
		fh.post(Const.ADDCART_URL, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				// The reply is parsed with fastjson. A null parse result takes the failure branch
				// and shows the generic message instead of a server message.
				JSONObject obj = JSON.parseObject(t.toString());
				if (obj != null && StringUtil.isYes(obj.getString("success"))) {
					Toast.makeText(context, "添加购物车成功！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, obj != null ? obj.getString("message") : "添加购物车失败！", Toast.LENGTH_LONG).show();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Transport failures show the generic failure toast.
				Toast.makeText(context, "添加购物车失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}
			
		});  
		
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so that a recycled row skips the lookups.
	 */
	class ViewHolder{
		TextView textView_num;
		LinearLayout layout_commodity;
		TextView textView_price;
		TextView textView_original_price;
		TextView textView_rabate_price;
		TextView textView_save;
		TextView textView_fanli;
		Button button_addtocart;
	}
}
