/*
 * Shows a user's orders, each as a row with product details, price, rebate, status, order number,
 * creation time and invoice info. getView picks a layout by ordertype: type 1 shows the first
 * goodsinfo entry directly, and other types list every goodsinfo entry through P12ListAdapter in a
 * nested ListviewInScroll. One click handler opens P10Detail for the first goods and is attached
 * to the row and several of its text fields. The invoice area opens P13Activity with the order id.
 * The rebate fields show only for user type "2" with the rebate preference on.
 */
package com.elrera.haguang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.ListviewInScroll;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.activity.P13Activity;
import com.elrera.haguang.utils.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class P12Adapter extends BaseAdapter {
	
	private Context context;
	private List<Map> listData;	
	/**
	 * Holds the row built last; getView overwrites it on each call and returns it.
	 */
	private View retval;
	
	private FinalBitmap fb;
	
	private DateFormat formatter;
	private Calendar calendar;
	
	private Map obj;
	
	public P12Adapter(Context context,List<Map> listData,Map obj) {
		this.context = context;
		this.listData = listData;
		this.obj = obj;
		
		fb = FinalBitmap.create(context);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return (listData != null)?listData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (listData != null)?listData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each row map must hold ordertype and orderstatus as Integer and createtime.time as Long,
		// or the casts below throw.
		final Map data = listData.get(position);
	    final int orderType = (Integer)data.get("ordertype");//1：单品       2：套餐      0：积分商品
	    
	    final List<Map> goodsInfo = (List<Map>)data.get("goodsinfo");
	    
	    if (orderType == 1) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			retval = inflater.inflate(R.layout.adapter_p12_p21_product, null);
			
			ImageView img = (ImageView)retval.findViewById(R.id.p12_adapter_img);
			TextView tvName = (TextView)retval.findViewById(R.id.p12_adapter_name);
			TextView tvBuyNum = (TextView)retval.findViewById(R.id.p12_adapter_buy_num);
			
			// An empty or missing goodsinfo leaves the image, name and amount at their layout
			// defaults.
			if (goodsInfo != null && goodsInfo.size() > 0) {
				
				Map goods = goodsInfo.get(0);
				
				String url = (String)goods.get("url");
				// The image is loaded only for a non-empty url, so a blank url keeps the view's
				// layout default.
				if (StringUtil.isNotEmpty(url)) {
					fb.display(img, url);
				}
				
				tvName.setText(goods.get("goodsName").toString());
				tvBuyNum.setText(data.get("amount").toString());
			}
			
		}else{
		    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		    retval = inflater.inflate(R.layout.adapter_p12_p21_product2, null);
		    
		    ListviewInScroll lv = (ListviewInScroll)retval.findViewById(R.id.p12_adapter_list);
		    // Each goodsinfo entry becomes a row of the nested list. originalPrice must be
		    // present, because toString is called on it.
		    lv.setAdapter(new P12ListAdapter(context,goodsInfo));
		    
		    TextView tvOriPrice = (TextView)retval.findViewById(R.id.p12_adapter_ori_price);
		    tvOriPrice.setText(data.get("originalPrice").toString());
		}
		
		// One handler is shared by the row and its text fields, so a tap on any of them opens the
		// same product. It passes ordertype as the proType extra along with proId.
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With an empty or missing goodsinfo there is no product to open, so a tap does
				// nothing.
				if (goodsInfo == null || goodsInfo.size() == 0) {
					return;
				}
				Map map = goodsInfo.get(0);
				
				Intent intent = new Intent(context,P10Detail.class);
				intent.putExtra("proId",map.get("goodsId").toString());
				intent.putExtra("proType", orderType);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				context.startActivity(intent);
				
				Common.setTransition(context);
			}

		};
		
		retval.setOnClickListener(click);
		
		TextView tvPrice = (TextView)retval.findViewById(R.id.p12_adapter_price);
	    tvPrice.setOnClickListener(click);
	    
	    TextView tvFanliTitle = (TextView)retval.findViewById(R.id.p12_adapter_fanli_title);
	    tvFanliTitle.setOnClickListener(click);
	    
	    TextView tvFanli = (TextView)retval.findViewById(R.id.p12_adapter_fanli);
	    tvFanli.setOnClickListener(click);
	    
	    TextView tvOrderStatus = (TextView)retval.findViewById(R.id.p12_adapter_order_status);
	    tvOrderStatus.setOnClickListener(click);
	    
	    TextView tvOrderCode = (TextView)retval.findViewById(R.id.p12_adapter_order_code);
	    tvOrderCode.setOnClickListener(click);
	    
	    TextView tvOrderTime = (TextView)retval.findViewById(R.id.p12_adapter_order_time);
	    tvOrderTime.setOnClickListener(click);
	    
	    TextView tvFpDetail = (TextView)retval.findViewById(R.id.p12_fapiao_detail);
	    tvFpDetail.setOnClickListener(click);
	    
	    TextView tvFqTitle = (TextView)retval.findViewById(R.id.p13_typeTitle);
	    tvFqTitle.setOnClickListener(click);
	    
	    // Both texts come from the shared Const.TEMPFQ, so every row shows the same invoice title
	    // and type.
	    tvFqTitle.setText(Const.TEMPFQ.getTitleName());
	    tvFpDetail.setText(Const.TEMPFQ.getTypeName());
	    
	    tvPrice.setText(data.get("price").toString());
	    tvFanli.setText(data.get("rebatePrice").toString());
	    
	    //代理商
	    if (!AppSession.USER_TYPE.equals("2")
				|| !PreferencesUtil.getBooleanPreferences(context, "rebate", false)) {
			// The rebate stays visible only when USER_TYPE is "2" and the stored rebate preference
			// is true. A type "1" user, or a type "2" user with rebate off, sees no rebate.
			tvFanliTitle.setVisibility(View.GONE);
			tvFanli.setVisibility(View.GONE);
		}
	    
	    Map map = (Map)obj.get("fOrderSubinfo");

	    int status = (Integer)data.get("orderstatus");
	    String strStatus = "";
	    
	    
	    // Codes 0 to 5 map to awaiting payment, awaiting receipt, sorted, packed, sent out and
	    // completed; any other code leaves the status text empty.
	    switch (status) {
		case 0:
			strStatus = "待付款";
			break;
		case 1:
			strStatus = "待收货";
			break;
		case 2:
			strStatus = "已分拣";
			break;
		case 3:
			strStatus = "已打包";
			break;
		case 4:
			strStatus = "已送出";
			break;
		case 5:
			strStatus = "已完成";
			break;
		}
		
		tvOrderStatus.setText(strStatus);
		
		// The order id is shown as the order code and is also passed to the invoice screen.
		final String orderId = data.get("id").toString();
		
		tvOrderCode.setText(orderId);
		
		Map timeObj = (Map)data.get("createtime");
		
		// The time value is cast to Long and read as milliseconds. It is printed with date, hours,
		// minutes and seconds.
		calendar.setTimeInMillis((Long)timeObj.get("time"));
		tvOrderTime.setText(formatter.format(calendar.getTime()));
		
		RelativeLayout layout = (RelativeLayout)retval.findViewById(R.id.p12_layout_fapiao);
		
		// The invoice area opens P13Activity for this order. The context is cast to Activity here,
		// so the adapter must be built with an Activity.
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,P13Activity.class);
				intent.putExtra("orderId", orderId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity)context).startActivity(intent);
				
				Common.setTransition(context);
			}
		});
		return retval;
	}

}
