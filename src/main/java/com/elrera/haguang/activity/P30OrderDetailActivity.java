/*
 * Shows one order fetched from the server and lets the user cancel it, change its address or
 * invoice, or pay for it. onCreate reads the "type" and "orderid" extras and hides the editing
 * controls unless type is 0. onResume refetches the order every time the screen returns, so edits
 * made on the address or invoice screens show up. parseJson builds one row per goods item and
 * fills the header fields. It also stores the goods name into subject and body, which toPay later
 * passes to the payment dialog along with the displayed total.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.utils.dialogplus.DialogPlus;
import com.elrera.haguang.utils.dialogplus.ViewHolder;
import com.elrera.haguang.utils.pay.wx.PayActivity;

import demo.PayDemoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class P30OrderDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;
	@ViewInject(click = "toback", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;
	@ViewInject(click = "cancelOrder", id = R.id.iv_right)
	TextView textView_save;
	@ViewInject(click = "toInvote", id = R.id.imageView_invoice)
	ImageView imageView_invoice;
	@ViewInject(click = "address", id = R.id.imageView_address)
	ImageView imageView_address;
	@ViewInject(id = R.id.layout_pay)
	RelativeLayout layout_pay;
	@ViewInject(id = R.id.textView_total)
	TextView textView_total;
	@ViewInject(id = R.id.textView_orderNumber)
	TextView textView_orderNumber;
	@ViewInject(id = R.id.textView_orderStatus)
	TextView textView_orderStatus;
	@ViewInject(id = R.id.textView_createTime)
	TextView textView_createTime;
	@ViewInject(id = R.id.textView_invoiceTitle)
	TextView textView_invoiceTitle;
	@ViewInject(id = R.id.textView_content)
	TextView textView_content;
	@ViewInject(id = R.id.textView_address)
	TextView textView_address;
	@ViewInject(id = R.id.textView_zipCode)
	TextView textView_zipCode;
	@ViewInject(id = R.id.textView_name)
	TextView textView_name;
	@ViewInject(id = R.id.textView_phone)
	TextView textView_phone;
	@ViewInject(click = "toPay", id = R.id.button_pay)
	Button button_pay;
	@ViewInject(id = R.id.layout_shop)
	LinearLayout layout_shop;
	@ViewInject(id = R.id.textView_total_rebate)
	TextView textView_total_rebate;
	@ViewInject(id = R.id.textView19)
	TextView textView_rebate_title;
	@ViewInject(id = R.id.textView16)
	TextView textView_total_title;
	
	/**
	 * Created in onCreate and used by parseJson to load each goods row's image from its url.
	 */
	private FinalBitmap finalBitmap;
	/**
	 * Copied from the intent extras. The value 0 is the case in which onCreate keeps the pay bar
	 * and the editing controls.
	 */
	private int type;
	/**
	 * The order id from the intent. It is posted as "orderid" for the detail and cancel requests
	 * and is passed as both ids and id to the payment dialog.
	 */
	private String orderid;
	/**
	 * These hold views of the most recently inflated goods row, because each pass of the parse
	 * loop overwrites them.
	 */
	TextView textView_totalPrice, textView_rabate, textView_amount;

	/**
	 * Holds null until a successful detail parse. After that it holds the goods name of the last
	 * item in goodsinfo.
	 */
	private String subject;
	private String body;

	/**
	 * Sends the text currently shown in textView_total as the price, so the amount is whatever
	 * parseJson last wrote there.
	 */
	public void toPay(View view) {
		showPayDialog(this, orderid, this.textView_total.getText().toString() + "", subject, orderid);
	}

	/**
	 * Opens the address screen with flag true and this order id. The onResume refetch then shows
	 * any changed address.
	 */
	public void address(View view) {
		startActivity(P32AddressManageActivity.class,new String[] { "flag","orderid" },new Object[] { true,orderid });
	}

	public void toInvote(View view) {
		startActivity(P13Activity.class,new String[]{"orderId"}, new Object[]{orderid});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p30_order_detail);
		textView_title.setText("订单详情");
		textView_save.setText("取消订单");
		finalBitmap = FinalBitmap.create(this);
		textView_save.setVisibility(View.VISIBLE);
		// A type of 0 shows the pay bar and keeps the cancel, address and invoice controls. Any
		// other value hides those three controls.
		type = this.getIntent().getExtras().getInt("type");
		if (this.getIntent().getExtras().getInt("type") == 0) {
			layout_pay.setVisibility(View.VISIBLE);
		} else {
			textView_save.setVisibility(View.GONE);
			imageView_address.setVisibility(View.GONE);
			imageView_invoice.setVisibility(View.GONE);
		}
		orderid = this.getIntent().getExtras().getString("orderid");
	}
	
	@Override
	protected void onResume() { 
		showFanli(textView_rebate_title,textView_total_rebate);
		// Runs on every resume, not only the first, so returning from the address or invoice
		// screens redraws the order.
		getInitData();
		super.onResume();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getInitData() {
		AjaxParams params = new AjaxParams();
		params.put("orderid", orderid);
		FinalHttp fh = new FinalHttp();
		// Posts the order id to the order-detail endpoint. On success the raw reply text goes to
		// parseJson. On failure only the base callback runs, and the screen keeps its previous
		// contents.
		fh.post(InterfaceConfig.getOrdersDetail(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						parseJson(t.toString());
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String str) {
						return super.parseResult(str);
					}
				});
	}

	@SuppressLint("InflateParams")
	private void parseJson(String reString) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			// Only a reply whose "success" is exactly "yes" changes the screen. A missing key
			// throws a JSONException, which is printed and swallowed.
			if (jsonObject.getString("success").equals("yes")) {
				final JSONObject fOrdersObject = jsonObject.getJSONObject("fOrders");
				final JSONArray goodsinfo = fOrdersObject.getJSONArray("goodsinfo");
				// Clears the old rows first, so each resume rebuilds the list instead of appending
				// duplicates.
				layout_shop.removeAllViews();
				for (int i = 0; i < goodsinfo.length(); i++) {
					// Each goods item gets its own row. Price, rebate and amount are read from the
					// order object, so every row shows the same order-level values.
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.p20_item_order, null);
					final JSONObject shopObject = goodsinfo.getJSONObject(i);
					layout_shop.addView(view);
					ImageView imageView_url = (ImageView) view
							.findViewById(R.id.imageView_url);
					view.findViewById(R.id.button_payment).setVisibility(View.INVISIBLE);
					textView_totalPrice = (TextView) view
							.findViewById(R.id.textView_package_price);
					textView_totalPrice.setTextColor(getResources().getColor(R.color.black));
					// Pads whole numbers only: "25" becomes "总价：25.00", while "25.5" is shown
					// unchanged as "25.5".
					if(fOrdersObject.getString("price").trim().contains(".")){
						textView_totalPrice.setText("总价："+ fOrdersObject.getString("price"));
					}else{
						textView_totalPrice.setText("总价："+ fOrdersObject.getString("price")+".00");
					}
					textView_rabate = (TextView) view
							.findViewById(R.id.textView_rabate);
					showFanli(textView_rabate,textView_rabate);
					if(fOrdersObject.getString("rebatePrice").trim().contains(".")){
						textView_rabate.setText("返利："+ fOrdersObject.getString("rebatePrice"));
					}else{
						textView_rabate.setText("返利："+ fOrdersObject.getString("rebatePrice")+".00");
					}
					textView_rabate.setTextColor(getResources().getColor(R.color.black));
					textView_amount = (TextView) view
							.findViewById(R.id.textVie_num);
					textView_amount.setTextColor(getResources().getColor(R.color.black));
					textView_amount.setText(fOrdersObject.getString("amount"));
					// An image is requested only for a non-empty url. Otherwise the row keeps the
					// layout's own image.
					if (shopObject.getString("url").length() > 0) {
						finalBitmap.display(imageView_url,
								shopObject.getString("url"));
					}
					TextView textView_name = (TextView) view
							.findViewById(R.id.textView_name);
					TextView textVie = (TextView) view.findViewById(R.id.textVie);
					textVie.setTextColor(getResources().getColor(R.color.black));
					textView_name.setText(shopObject.getString("goodsName"));
					textView_name.setTextColor(getResources().getColor(R.color.black));
					// Overwritten on every pass, so with several goods the payment subject and
					// body are the last item's name.
					body = shopObject.getString("goodsName");
					subject = shopObject.getString("goodsName");
					// The captured JSON objects are read when the row is clicked. The click opens
					// the product detail screen with this item's goodsId and the order's
					// ordertype, and a missing key is only printed.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								startActivity(
										P10Detail.class,
										new String[] { "proId", "protype" },
										new Object[] {
												shopObject.getString("goodsId"),
												fOrdersObject
														.getString("ordertype") });
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				// In the no-dot branch the value is trimmed before ".00" is added, so " 12 " shows
				// as "12.00". This text is the price toPay later sends.
				if(fOrdersObject.getString("price").trim().contains(".")){
					textView_total.setText(fOrdersObject.getString("price"));
				}else{
					textView_total.setText(fOrdersObject.getString("price").trim()+".00");
				}
				
				if(fOrdersObject.getString("rebatePrice").trim().contains(".")){
					textView_total_rebate.setText(fOrdersObject.getString("rebatePrice"));
				}else{
					textView_total_rebate.setText(fOrdersObject.getString("rebatePrice")+".00");
				}
				// If fOrderSubinfo is absent, the exception stops the rest of the method. The
				// goods rows and totals above have already been filled by then.
				final JSONObject fOrderSubinfo = jsonObject.getJSONObject("fOrderSubinfo");
				textView_orderNumber.setText(fOrdersObject.getString("id"));
				// This default also stays in place for any status code outside 0–5.
				String orderstatus = "待付款";
				switch (fOrdersObject.getInt("orderstatus")) {
				case 0:
					orderstatus = "待付款";
					break;
				case 1:
					orderstatus = "待收货";
					break;
				case 2:
					orderstatus = "已分拣";
					break;
				case 3:
					orderstatus = "已打包";
					break;
				case 4:
					orderstatus = "已送出";
					break;
				case 5:
					orderstatus = "已完成";
					break;
				}
				textView_orderStatus.setText(orderstatus);
				textView_createTime.setText(fOrdersObject.getString("createdate"));
				// A title that is blank, or that ends with "null" (for example the literal text
				// "null"), is shown as "个人". The detail text is shown in both branches.
				if (fOrderSubinfo.getString("title").trim().endsWith("null") || 
						fOrderSubinfo.getString("title").trim().equals("")) {
					textView_invoiceTitle.setText("个人");
					textView_content.setText(fOrderSubinfo.getString("detail"));
				} else {
					textView_invoiceTitle.setText(fOrderSubinfo.getString("title"));
					textView_content.setText(fOrderSubinfo.getString("detail"));
				}
				// Joins province, city, area and street address in that order, with no separators.
				textView_address.setText(fOrderSubinfo.getString("prov")
						+ fOrderSubinfo.getString("city") + fOrderSubinfo.getString("area")
						+ fOrderSubinfo.getString("address"));
				textView_zipCode.setText(fOrderSubinfo.getString("recvPost"));
				textView_name.setText(fOrderSubinfo.getString("recvName"));
				textView_phone.setText(fOrderSubinfo.getString("recvPhone"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void cancelOrder(View view) {
		// Two-button confirmation. The first button only closes the dialog, and the second sends
		// the cancel request.
		DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),
				"是否确定取消订单?", new String[] { "取消", "确定" }, new OnClickListener[] {
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.alert_pro.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								AjaxParams params = new AjaxParams();
								params.put("orderid", orderid);
								FinalHttp fh = new FinalHttp();
								fh.post(Const.CANCELORDER_URL, params,
										new AjaxCallBack<Object>() {
											@Override
											public void onSuccess(Object t) {
												try {
													JSONObject jsonObject = new JSONObject(
															t.toString());
													if (jsonObject
															.getString("success")
															.equals("yes")) {
														// The screen closes only on a "yes" reply. Any other
														// reply leaves the user here with no message.
														finish();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												super.onSuccess(t);
											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);
											}

											@Override
											protected Result parseResult(
													String str) {
												return super.parseResult(str);
											}
										});
								// Closes the dialog right after sending the request, without
								// waiting for the reply.
								DialogUtil.alert_pro.dismiss();
							}
						} });
	}

	public void toback(View view) {
		finish();
	}
	/**
	 * Shows a bottom sheet with three options, and each option dismisses the sheet before acting.
	 * From toPay, ids and id are both the order id and price is the displayed total.
	 */
	public void showPayDialog(final Activity context, final String ids, final String price, final String subject, final String id){
		final DialogPlus dialog = new DialogPlus.Builder(context)
			    .setContentHolder(new ViewHolder(R.layout.view_pay))
			    .setCancelable(true).setGravity(DialogPlus.Gravity.BOTTOM).create();
		dialog.show();
		View view = dialog.getHolderView();
		view.findViewById(R.id.tv_zfb).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PayDemoActivity pay = new PayDemoActivity(P30OrderDetailActivity.this);
				pay.doPay(id, subject,  ids, price + "");
			}
		});
		view.findViewById(R.id.tv_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The WeChat path uses only the order id. The prepay request it sends is built
				// from the session user id.
				getWxOrder(ids); 
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void getWxOrder(final String ids){
		// Checks for a network connection first. It then checks whether the app given by the
		// second ';'-separated field of Const.zhifu is installed, and when that check fails it
		// shows the not-installed alert.
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this,
					getString(R.string.common_internet_message));
		} else {
			if (!Common.isAvilible(this,
					new String[] { Const.zhifu
							.split(";")[1] })) {
				DialogUtil.AlertMsg(this, getResources()
						.getString(R.string.app_name), "您尚未安装微信，不能使用微信支付！",
						new String[] { "OK" }, new OnClickListener[] { new OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.alert_pro.dismiss();
							}
						} });
			} else {
				// The loading indicator stays up until onSuccess or onFailure dismisses it.
				DialogUtil.showLoading(this);
				AjaxParams params = new AjaxParams();
				params.put("userid", AppSession.USER_ID);
				params.put("orderids",ids + "");
				
				FinalHttp fh = new FinalHttp();

				// Posts the session user id and the order ids to weChatPrepay.do on the base
				// server.
				String url_info = Const.BASE_URL + "/weChatPrepay.do";
				fh.post(url_info, params, new AjaxCallBack<String>(this) {
					@Override
					public void onSuccess(String t) {
						DialogUtil.dismissLoading();
						try {
							JSONObject jsonObject = new JSONObject(t);
							// A reply with a success flag goes on; when the flag is not yes, the
							// server's message is shown.
							if (jsonObject.has("success")) {
								System.out.println(t);
								if (jsonObject != null) {
									if (StringUtil.isYes(jsonObject.getString("success"))) {

										// A payment request is built only when "success" is a yes
										// value and return_code is "SUCCESS". In that case the
										// prepay_id goes to PayActivity.genPayReq, and in all
										// other cases a toast is shown.
										if(jsonObject.getString("return_code").equals("SUCCESS")){
											PayActivity payActivity = new PayActivity(P30OrderDetailActivity.this);
											payActivity.genPayReq(jsonObject.getString("prepay_id"));
										}else {
											DialogUtil.showToast(P30OrderDetailActivity.this,"微信支付服务异常"); 
										}
									} else
										DialogUtil.showToast(P30OrderDetailActivity.this,jsonObject.getString("message"));
								} else
									DialogUtil.showToast(P30OrderDetailActivity.this,getString(R.string.common_jsonnull_message));
								// Reached only for replies that contain "success". Other replies
								// end here silently, with the loading indicator already dismissed.
								super.onSuccess(t);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On a network or HTTP failure, clears the loading indicator and shows the
					// generic empty-data message.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogUtil.dismissLoading();
						DialogUtil.showToast(P30OrderDetailActivity.this, getString(R.string.common_jsonnull_message));

					}
				});
			}
		}
	}

}
