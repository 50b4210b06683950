/*
 * Drives the shopping-cart list, whose rows can be swiped open to reveal a delete action.
 * generateView builds a row and wires its delete button, and fillValues binds a P20CartsBean to
 * it: prices, goods sub-views, amount buttons and the selection checkbox. totalPrice and
 * rebatePrice track the checked rows, and the select-all checkbox is kept in step with them;
 * countPrice recomputes both totals and posts them on the EventBus. Amount changes and deletions
 * go to the server first, and only a "yes" reply changes the local list, after which the totals
 * are recounted and the list is redrawn.
 */
package com.elrera.haguang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.widget.swipe.SimpleSwipeListener;
import com.elrera.frame.widget.swipe.SwipeLayout;
import com.elrera.frame.widget.swipe.adapters.BaseSwipeAdapter;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.bean.P20CartsBean;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.event.EventBus;
import com.elrera.haguang.utils.Common;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P20Adapter extends BaseSwipeAdapter{

	/**
	 * Totals over the checked rows. They are seeded by the constructor or setters and then
	 * replaced whenever countPrice runs.
	 */
	Double totalPrice = 0.0;
	Double rebatePrice = 0.0;
	final int TYPE_1 = 0;  
    final int TYPE_2 = 1;   
	List<P20CartsBean> data;
	private FinalBitmap fb;
	/**
	 * Number of checked rows, compared with data.size() to drive checkBox_all.
	 */
	private int checkNum = 0;
	/**
	 * Owned by the host screen. It is checked when every row becomes checked and cleared when a
	 * row is unchecked.
	 */
	private CheckBox checkBox_all;
	EventBus eventBus;

	public P20Adapter(Context context, List<P20CartsBean> data,
			EventBus eventBus, Double totalPrice, Double rebatePrice,CheckBox checkBox_all) {
		super();
		this.data = data;
		fb = FinalBitmap.create(context);
		this.eventBus = eventBus;
		this.totalPrice = totalPrice;
		this.rebatePrice = rebatePrice;
		this.context = context;
		this.checkBox_all = checkBox_all;
	}
	
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public void setRebatePrice(Double rebatePrice) {
		this.rebatePrice = rebatePrice;
	}

	/**
	 * Replaces the list without redrawing, so call notifyDataSetChanged afterwards.
	 */
	public void setData(List<P20CartsBean> data) {
		this.data = data;
	}
	
	public List<P20CartsBean> getData() {
		return this.data;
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
	
	/**
	 * Asks the server to set the item with this id to amount. The local bean keeps its old amount
	 * until the reply says "yes", so a failed request leaves the display unchanged.
	 */
	private void changeCartsAmount(final int amount,String id,final int position){
		
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("amount", String.valueOf(amount));

		FinalHttp fh = new FinalHttp();  
		fh.post(InterfaceConfig.getChangeCartsAmount(), params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// A reply without a "success" key throws JSONException, which is caught and
					// logged, so nothing changes locally.
					if(jsonObject.getString("success").equals("yes")){
						data.get(position).setAmount(amount);
						countPrice();
						notifyDataSetChanged();
					}else{
						Toast.makeText(context, "购物车数量更改失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, "购物车数量更改失败！", Toast.LENGTH_LONG).show();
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
	 * Sums price × amount and rebate × amount over the checked rows only, then posts
	 * "total&rebate". For example, a checked row at 10.0 × 2 with a rebate of 1.5 gives
	 * "20.0&3.0".
	 */
	private void countPrice(){
		totalPrice = 0.0;
		rebatePrice = 0.0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getCheck()) {
				totalPrice += data.get(i).getPrice()*data.get(i).getAmount();
				rebatePrice += data.get(i).getRebatePrice()*data.get(i).getAmount();
			}
		}
		eventBus.post(String.valueOf(totalPrice)+"&"+String.valueOf(rebatePrice));
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	/**
	 * The delete button reads the position from its tag, which fillValues sets on every bind, so
	 * it deletes the item the row shows at click time.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_p20_package_item, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            	
            }
        });
        TextView ll_delete = (TextView) v.findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	deleteCartItem((Integer) v.getTag());
                // The row's swipe layout is toggled as soon as the delete request has been sent,
                // not when it completes.
                swipeLayout.toggle(false);
            }});
        return v;
	}
	
	/**
	 * If the position is past the end, for example after an earlier removal shrank the list, the
	 * row is gone and nothing is sent.
	 */
	private void deleteCartItem(final int position){
		AjaxParams params = new AjaxParams();
		
		try{
			params.put("id", data.get(position).getId());
		}catch(IndexOutOfBoundsException e){
			return;
		}
		
		final P20CartsBean item = data.get(position);

		FinalHttp fh = new FinalHttp();  
		fh.post(InterfaceConfig.deleteCartsItem(), params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if(jsonObject.getString("success").equals("yes")){
						// The item itself is removed, so an earlier deletion that finishes first
						// and shifts the list does not change which item goes.
						data.remove(item);
						countPrice();
						notifyDataSetChanged();
					}else{
						Toast.makeText(context, "购物车删除失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, "购物车删除失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}
			
		});  
		
	}
	
	@Override
	public void fillValues(final int position, View convertView) {
		// A new holder is built on every bind. setTag stores it, but the tag is not read back
		// here.
		final ViewHolder mHolder = new ViewHolder();
		// One detail view per goods entry; the prices are shown in the first one.
		View view = LayoutInflater.from(context).inflate(R.layout.p20_item, null);
		mHolder.textView_package = (TextView) convertView.findViewById(R.id.textView_package);
		mHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
		mHolder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
		// These two views come from the first goods detail view, not from the row. With an empty
		// goods list that view is never added, so no prices show.
		mHolder.textView_price = (TextView) view.findViewById(R.id.textView_price);
		mHolder.textView_package_price =  (TextView) view.findViewById(R.id.textView_package_price);
		mHolder.imageView_miuns = (ImageView) convertView.findViewById(R.id.imageView_miuns);
		mHolder.imageView_add = (ImageView) convertView.findViewById(R.id.imageView_add);
		mHolder.editText_num = (EditText) convertView.findViewById(R.id.editText_num);
		convertView.setTag(mHolder);
		// Records the bound position for the delete button wired in generateView.
		convertView.findViewById(R.id.ll_delete).setTag(position);
		// Type "1" users, and anyone with the "rebate" setting off, do not see the second price.
		// The detail view is inflated anew on each bind, so no matching show is needed.
		if(AppSession.USER_TYPE.equals("1")){
			mHolder.textView_package_price.setVisibility(View.GONE);
		}else if(!PreferencesUtil.getBooleanPreferences(context, "rebate", false)){
			mHolder.textView_package_price.setVisibility(View.GONE);
		}
		P20CartsBean bean = data.get(position);
		// Order type 3 is a package: the package label shows, with the original and package
		// prices. Type 1 labels the bean's price as the original price, and any other type uses
		// its original price; both of these show the rebate.
		if(bean.getOrdertype() == 3){
			mHolder.textView_package.setVisibility(View.VISIBLE);
			mHolder.textView_price.setText("原价:" + bean.getOriginalPrice());
			mHolder.textView_package_price.setText("套餐价:" + bean.getPrice());
		}else if(bean.getOrdertype() == 1){
			mHolder.textView_package.setVisibility(View.GONE);
			mHolder.textView_price.setText("原价:" + bean.getPrice());
			mHolder.textView_package_price.setText("返利:" + bean.getRebatePrice());
		}else{
			mHolder.textView_package.setVisibility(View.GONE);
			mHolder.textView_price.setText("原价:" + bean.getOriginalPrice());
			mHolder.textView_package_price.setText("返利:" + bean.getRebatePrice());
		}
		mHolder.editText_num.setText(String.valueOf(bean.getAmount()));
		mHolder.layout_item.removeAllViews();
		for (int i = 0; i < bean.getGoodsList().size(); i++) {
			final Map<String, String> map = bean.getGoodsList().get(i);
			// Entry 0 reuses the view inflated above, and each later entry inflates its own.
			if (i > 0) {
				view = LayoutInflater.from(context).inflate(R.layout.p20_item, null);
			}
			mHolder.layout_item.addView(view);
			ImageView imageView_url = (ImageView) view.findViewById(R.id.imageView_url);
			// An empty imageURL skips the load and leaves the image as inflated.
			if(map.get("imageURL").length() > 0){
				fb.display(imageView_url, map.get("imageURL"));
			}
			TextView textView_name = (TextView) view.findViewById(R.id.textView_name);
			textView_name.setText(map.get("name"));
			textView_name.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, P10Detail.class);
    				intent.putExtra("proId", map.get("id"));
    				// This is read from data at click time, so it reflects the list as it is then.
    				intent.putExtra("proType", data.get(position).getOrdertype());
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(intent);
    				Common.setTransition(context);
				}
				
			});
		}
		mHolder.editText_num.setText(String.valueOf(bean.getAmount()));
		// A recycled row still holds the listener of its previous position, so it is dropped before
		// this set, which then does not change the totals.
		mHolder.checkbox.setOnCheckedChangeListener(null);
		if (bean.getCheck()) {
			mHolder.checkbox.setChecked(true);
		}else{
			mHolder.checkbox.setChecked(false);
		}
		mHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds this row's price × amount to the totals and then ticks select-all
				// if every row is now checked. For example, with 3 rows of which 2 were already
				// checked, checkNum becomes 3 and select-all is set.
				if (isChecked) {
					totalPrice += data.get(position).getPrice() * Double.valueOf(data.get(position).getAmount());
					rebatePrice += data.get(position).getRebatePrice() * data.get(position).getAmount();
					data.get(position).setCheck(true);
					// checkNum is counted from the rows, so rows checked by select-all count too.
					checkNum = 0;
					for (P20CartsBean item : data) {
						if (item.getCheck()) {
							checkNum++;
						}
					}
					if (checkNum == data.size()) {
						checkBox_all.setChecked(true);
					}
				}else{
					// Unchecking lowers checkNum by one and clears select-all whenever the count
					// differs from the list size.
					checkNum--;
					if (totalPrice != 0) {
						totalPrice -= data.get(position).getPrice()*Double.valueOf(data.get(position).getAmount());
						rebatePrice -= data.get(position).getRebatePrice() * data.get(position).getAmount();
					}

					data.get(position).setCheck(false);
					if (checkNum != data.size()) {
						checkBox_all.setChecked(false);
					}
				}
				// Whatever the increments above produced, countPrice then resets both totals to
				// the sums over the checked rows and posts them.
				countPrice();
				notifyDataSetChanged();
			}
			
		});
		
		mHolder.imageView_miuns.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A cleared field counts as the item's current amount.
				String text = mHolder.editText_num.getText().toString();
				int num = text.length() > 0 ? Integer.valueOf(text) : data.get(position).getAmount();
				// The minus button stops at 1: a field showing 3 requests 2, and a field showing 1
				// sends nothing.
				if(num > 1){
					changeCartsAmount(num-1,data.get(position).getId(),position);
				}
			}
		});
		
		mHolder.imageView_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = mHolder.editText_num.getText().toString();
				int num = text.length() > 0 ? Integer.valueOf(text) : data.get(position).getAmount();
				// No upper bound is applied here, so 5 in the field requests 6.
				changeCartsAmount(num+1,data.get(position).getId(),position);
			}
		});
	
	}
	
	
	/**
	 * Child views of one bound row. A new holder is built on each bind, and holders are not reused
	 * across binds.
	 */
	class ViewHolder{
		TextView textView_package;
		CheckBox checkbox;
		LinearLayout layout_item;
		TextView textView_price;
		TextView textView_package_price;
		ImageView imageView_miuns;
		EditText editText_num;
		ImageView imageView_add;
	}
}
