/*
 * Lets the user choose a quantity and an optional one- or two-year extended warranty for a product
 * passed in the launching Intent, keeps a running total on screen, and posts the order. The
 * "isBuyNow" extra picks the endpoint and what happens after success: buy-now opens the order
 * screen, cart mode closes this screen. onCreate reads the extras and picks the URL before setInfo
 * fills the views. The warranty and quantity handlers share nowCount, extendPrice and extendYear,
 * and each recomputes the total as (price + extendPrice) × nowCount, trimmed by subZeroAndDot.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.bean.P10Product;

/**
 * 页面14 填写买家信息界面
 */
public class P11_14BuyActivity extends BaseActivity{
	
	@ViewInject(id= R.id.p11_image)
	ImageView img;
	@ViewInject(id= R.id.p11_name)
	TextView tvName;
	@ViewInject(id= R.id.p11_price)
	TextView tvPrice;
	@ViewInject(id= R.id.p11_buy_num)
	TextView tvBuynum;
	@ViewInject(id= R.id.p11_fanli)
	TextView tvFanli;
	@ViewInject(id= R.id.p11_fanli_title)
	TextView tvFanliTitle;
	@ViewInject(id= R.id.p11_rebate)
	TextView rebatePrice;
	@ViewInject(id= R.id.p11_yanbao2, click="extendYear2")
	TextView tvYanbao2;
	@ViewInject(id= R.id.p11_yanbao2_layout, click="extendYear2")
	LinearLayout layYanbao2;
	@ViewInject(id= R.id.p11_yanbao1, click="extendYear1")
	TextView tvYanbao1;
	@ViewInject(id= R.id.p11_yanbao1_layout, click="extendYear1")
	LinearLayout layYanbao1;
	@ViewInject(id= R.id.p11_allprice)
	TextView tvAllPrice;
	@ViewInject(id= R.id.p11_count)
	TextView tvCount;
	
	@ViewInject(id= R.id.p11_sub_btn, click="subCount")
	ImageButton subBtn;
	@ViewInject(id= R.id.p11_add_btn, click="addCount")
	ImageButton addBtn;
	
	@ViewInject(id= R.id.p11_submit, click="submitData")
	Button submit;
	@ViewInject(id= R.id.textView41)
	TextView rebateTitle;
	
	/**
	 * Quantity kept between 1 and 99 by subCount and addCount; it starts at 1, so the first total
	 * shown is a single unit price.
	 */
	private int nowCount = 1;
	private String httpUrl;
	/**
	 * Kept as a string that is "0" when no warranty is chosen, so Float.parseFloat in every total
	 * works without a null check; each assignment replaces a missing warranty price with "0".
	 */
	private String extendPrice="0";
	/**
	 * Null when no warranty is chosen, otherwise "1" or "2"; sent unchanged as the extendYear
	 * parameter, so it may be posted as null.
	 */
	private String extendYear;
	private P10Product product;
	private boolean isBuyNow;
	
	@Override
	public void onResume() {
		showFanli(tvFanliTitle, tvFanli);
		super.onResume();
	}
	
	FinalBitmap fb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p11_p14_buy);
		fb = FinalBitmap.create(this);
		isBuyNow = getIntent().getBooleanExtra("isBuyNow", false);
		// setInfo and every handler use product without a null check, so the caller must always
		// supply this extra.
		product = (P10Product) getIntent().getSerializableExtra("product");
		
		if(isBuyNow){
			initTitle("立即购买");
			httpUrl = Const.BUYNOW_URL;
		}else{
			initTitle("加入购物车");
			httpUrl = Const.ADDCART_URL;
			// Only cart mode relabels the submit button; buy-now keeps the text from the layout.
			submit.setText("加入购物车");
		}
		
		setInfo();
	}
	
	private void setInfo(){
		
		// The image loads through the FinalBitmap created in onCreate, and only when a URL is
		// present.
		if(product.getUrl()!=null){
			fb.display(img, product.getUrl());
		}
		tvName.setText(product.getName());
		tvPrice.setText(product.getPrice()+"");
		tvFanli.setText(product.getRebatePrice()+"");
		rebatePrice.setText(product.getRebatePrice()+"");
		tvBuynum.setText(product.getBuyNum()+"");
		// Each warranty label shows "0" after the currency sign when that warranty price is
		// missing.
		String extendValue1 = "延保一年￥";
		if(product.getExtend1year()==null){
			extendValue1 +="0";
		}else{
			extendValue1 +=product.getExtend1year();
		}
		
		String extendValue2 = "延保俩年￥";
		if(product.getExtend2year()==null){
			extendValue2 +="0";
		}else{
			extendValue2 +=product.getExtend2year();
		}
		tvYanbao1.setText(extendValue1);
		tvYanbao2.setText(extendValue2);
		// With nowCount at 1 and no warranty selected, the starting total equals the unit price.
		tvAllPrice.setText(product.getPrice()+"");
		tvCount.setText(nowCount+"");
		tvBuynum.setText(nowCount+"");
	}
	
	public void extendYear1(View v){
		// Tapping one year when nothing or two years is selected switches the selection to one
		// year; tapping it again while it is already selected clears the warranty and resets
		// extendPrice to "0" so later totals drop the extension. A missing warranty price counts
		// as "0", as setInfo shows it.
		if(StringUtil.isEmpty(extendYear) || extendYear.equals("2")){
			layYanbao1.setBackgroundColor(getResources().getColor(R.color.bottom_select_red));
			layYanbao2.setBackgroundColor(getResources().getColor(R.color.gray));
			tvYanbao1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvYanbao2.setBackgroundColor(getResources().getColor(R.color.white));
			tvYanbao1.setTextColor(getResources().getColor(R.color.white));
			tvYanbao2.setTextColor(getResources().getColor(R.color.black));
			extendYear="1";
			extendPrice=product.getExtend1year()==null?"0":product.getExtend1year();
			// Example: price "100", one-year price "20", nowCount 2 gives 240.0f, which becomes
			// "240.0" and then "240" after subZeroAndDot.
			tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
			tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
		}else{
			layYanbao1.setBackgroundColor(getResources().getColor(R.color.gray));
			tvYanbao1.setBackgroundColor(getResources().getColor(R.color.white));
			tvYanbao1.setTextColor(getResources().getColor(R.color.black));
			extendYear=null;
			extendPrice = "0";
			tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount)+""));
			tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount)+""));
		}
	}
	
	/**
	 * Mirrors extendYear1 for the two-year option: chosen from nothing or "1" it highlights two
	 * years and greys one year; tapped again while selected it clears the warranty.
	 */
	public void extendYear2(View v){
		if(StringUtil.isEmpty(extendYear) || extendYear.equals("1")){
			layYanbao2.setBackgroundColor(getResources().getColor(R.color.bottom_select_red));
			layYanbao1.setBackgroundColor(getResources().getColor(R.color.gray));
			tvYanbao2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvYanbao1.setBackgroundColor(getResources().getColor(R.color.white));
			tvYanbao2.setTextColor(getResources().getColor(R.color.white));
			tvYanbao1.setTextColor(getResources().getColor(R.color.black));
			extendYear="2";
			extendPrice = product.getExtend2year()==null?"0":product.getExtend2year();
			tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
			tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
		}else{
			// Only the two-year views are reset here, because the one-year views were already
			// greyed when "2" was chosen.
			layYanbao2.setBackgroundColor(getResources().getColor(R.color.gray));
			tvYanbao2.setBackgroundColor(getResources().getColor(R.color.white));
			tvYanbao2.setTextColor(getResources().getColor(R.color.black));
			extendYear=null;
			extendPrice = "0";
			tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount)+""));
			tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount)+""));
		}
	}
	
	public void subCount(View v){
		// At a quantity of 1 the tap is ignored; the warranty price is charged per unit, so it
		// scales with the count.
		if(nowCount>1){
			--nowCount;
			tvCount.setText(nowCount+"");
			tvBuynum.setText(nowCount+"");
			tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
			tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
		}
	}
	public void addCount(View v){
		// Caps the quantity at 99, and the total is recomputed the same way as in subCount.
		if(nowCount<99){
            ++nowCount;
            tvCount.setText(nowCount+"");
            tvBuynum.setText(nowCount+"");
            tvPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
            tvAllPrice.setText(subZeroAndDot((Float.parseFloat(product.getPrice())*nowCount+Float.parseFloat(extendPrice)*nowCount)+""));
        }
	}
	
	/**
	 * 确认订单
	 * @param v
	 */
	public void submitData(View v){
		// When requestLogin returns true, nothing is sent.
		if(requestLogin()){
			return;
		}
		
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));//网络未连接
			// Without a network the screen is closed, not just the submit skipped.
			finish();
			return;
		}
		// The loading dialog shown here is dismissed in both onSuccess and onFailure.
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("userid", AppSession.USER_ID);
		params.put("goodsid", product.getId());
		// The amount comes from the count text, which subCount and addCount keep equal to
		// nowCount.
		params.put("amount", tvCount.getText().toString());
		params.put("ordertype", product.getType());
		params.put("extendYear", extendYear);
		FinalHttp fh = new FinalHttp();
		fh.post(httpUrl, params,new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					// The server's "success" field is tested with StringUtil.isYes, and its
					// "message" is shown whether it passed or not.
					if (StringUtil.isYes(obj.getString("success"))) {
						DialogUtil.showToast(P11_14BuyActivity.this, obj.getString("message"));
						if(isBuyNow){
							// Passes the parsed reply and the total currently shown to the order
							// screen under the keys "obj" and "allPrice".
							startActivity(P12_21Order.class, new String[]{"obj","allPrice"}, new Object[]{obj,tvAllPrice.getText()});
						}else{
							finish();
						}
					} else {
						DialogUtil.showToast(P11_14BuyActivity.this, obj.getString("message"));
					}
				} else {
					// A reply that parses to null gets the same message as a failed request.
					DialogUtil.showToast(P11_14BuyActivity.this, getString(R.string.common_jsonnull_message));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Every failure, whatever errorNo or strMsg holds, ends with the loading dialog
				// closed and one generic message.
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P11_14BuyActivity.this, getString(R.string.common_jsonnull_message));
			}
		});
	}
	
	/**
	 * Trims trailing zeros only when a dot appears after the first character, then drops a dot
	 * left at the end: "240.0" becomes "240", "12.50" becomes "12.5", and "100" keeps its zeros
	 * because it has no dot.
	 */
	private String subZeroAndDot(String s){
	    if(s.indexOf(".") > 0){
	        s = s.replaceAll("0+?$", "");//去掉多余的0
	        s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
	    }
	    return s;
	}
}
