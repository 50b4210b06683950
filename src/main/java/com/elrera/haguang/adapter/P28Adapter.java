/*
 * Shows a user's orders as swipeable rows, each holding one nested sub-row per product, with
 * buttons and checkboxes chosen by the order state set through setOrder. The screen passes in the
 * order list, an EventBus and a select-all CheckBox. Ticking a row updates its bean, syncs the
 * select-all box and calls notifyDataSetChanged, which first runs countPrice to post the checked
 * totals on the bus. Swiping a row reveals a delete action that posts to the server. The pay
 * button opens a bottom dialog that either hands off to PayDemoActivity.doPay or requests a WeChat
 * prepay id through getWxOrder.
 */
package com.elrera.haguang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.swipe.SimpleSwipeListener;
import com.elrera.frame.widget.swipe.SwipeLayout;
import com.elrera.frame.widget.swipe.adapters.BaseSwipeAdapter;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P29CommentActivity;
import com.elrera.haguang.activity.P30OrderDetailActivity;
import com.elrera.haguang.bean.P19producBean;
import com.elrera.haguang.bean.P28Bean;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.event.EventBus;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.utils.dialogplus.DialogPlus;
import com.elrera.haguang.utils.dialogplus.ViewHolder;
import com.elrera.haguang.utils.pay.wx.PayActivity;

import demo.PayDemoActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P28Adapter extends BaseSwipeAdapter {
	/**
	 * This is the same List object the caller passed in. deleteOrders removes beans from it and
	 * the checkbox listener flips their checked flags, so the caller's list reflects both changes.
	 */
	List<P28Bean> data;
	Context context;
	EventBus eventBus;
	/**
	 * The screen owns this select-all box. The adapter only writes to it, and sets it true only
	 * when every row is checked.
	 */
	CheckBox check_count;
	/**
	 * The order state picks each row's behaviour: 0 shows pay and checkbox, 1 hides them and
	 * blocks delete, 2 shows per-product review buttons, and 3 hides actions. Click listeners read
	 * this field when clicked, so a later setOrder changes their behaviour before any rebind.
	 */
	int order = 0;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	Double totalPrice = 0.0;

	private FinalBitmap fBitmap;
	private PayDemoActivity pay;
	Double rebatePrice = 0.0;

	public P28Adapter(List<P28Bean> data, EventBus eventBus, Context context,
			CheckBox check_count) {
		super();
		this.data = data;
		this.eventBus = eventBus;
		this.context = context;
		this.check_count = check_count;
		this.fBitmap = FinalBitmap.create(context);
		// The context is cast to Activity, so building this adapter with a non-Activity context
		// throws ClassCastException.
		this.pay = new PayDemoActivity((Activity) context);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * The list is only swapped here, not refreshed, so totals and rows update on the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<P28Bean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows nothing rather than failing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return data != null ? data.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across deletions.
		return i;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.adapter_p28_myorder, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});

		View ll_delete = v.findViewById(R.id.ll_delete);

		if (order == 1) {
			swipeLayout.toggle(false);
		}

		 ll_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State 1 orders cannot be deleted: the toast explains this and no request is
				// sent. In both branches the swipe layout is toggled back afterwards.
				if (order == 1) {
					Toast.makeText(context, "未完成订单无法删除！",
							Toast.LENGTH_LONG).show();
				} else {
					deleteOrders((Integer) v.getTag());
				}
				
				swipeLayout.toggle(false);
			}
		});
		return v;
	}

	/**
	 * Sends the delete request for the order at "position". The row is removed locally only after
	 * the server answers success "yes", and the totals are then recomputed. A position past the
	 * end is a row that is gone, and nothing is sent.
	 */
	private void deleteOrders(final int position) {
		AjaxParams params = new AjaxParams();
		try {
			// Reading the id first also serves as the bounds check. A stale tag past the end
			// throws here, before any request is built.
			params.put("orderid", data.get(position).getID());

		} catch (IndexOutOfBoundsException e) {
			return;
		}
		// The order is captured now and removed itself after the reply, so a list that changes
		// while the request is in flight does not change which row goes.
		final P28Bean bean = data.get(position);
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.deleteOrders(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				try {
					JSONObject obj = new JSONObject(t.toString());
					// Any other success value leaves the list unchanged. A reply that is not JSON
					// only prints its JSONException.
					if (obj.getString("success").equals("yes")) {
						data.remove(bean);
						// The overridden notifyDataSetChanged reruns countPrice, so a deleted
						// checked row drops out of the posted totals.
						notifyDataSetChanged();
						super.onSuccess(t);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}
		});

	}
	/**
	 * Binds one row. The "view" layout is the product sub-row that is added into layout_item, one per
	 * product. The header fields come from convertView and the price, count and pay fields come from
	 * the first product's "view".
	 */
	@Override
	public void fillValues(final int position, View convertView) { 
		// This first product sub-row is inflated before the holder lookups. The loop below reuses
		// it for product 0 and inflates fresh ones for later products.
		View view = LayoutInflater.from(context).inflate(
				R.layout.p20_item_order, null);
		ViewHolderTest mHolderTest = new ViewHolderTest();

		mHolderTest.textView_package = (TextView) convertView
				.findViewById(R.id.textView_package);
 
		mHolderTest.checkbox_item = (CheckBox) convertView
				.findViewById(R.id.checkbox_item);
		mHolderTest.layout_item = (LinearLayout) convertView
				.findViewById(R.id.layout_item);
		mHolderTest.textView_package_price = (TextView) view
				.findViewById(R.id.textView_package_price);
		mHolderTest.textView_price = (TextView) view
				.findViewById(R.id.textView_price);
		// The strike-through marks textView_price as the crossed-out original price, which only
		// ordertype 3 shows.
		mHolderTest.textView_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mHolderTest.textVie_num = (TextView) view
				.findViewById(R.id.textVie_num);
		mHolderTest.button_payment = (Button) view
				.findViewById(R.id.button_payment);
		mHolderTest.textView_rabate = (TextView) view
				.findViewById(R.id.textView_rabate);

		final P28Bean bean = data.get(position);
		// The tag hands the current position to the delete listener built in generateView.
		convertView.findViewById(R.id.ll_delete).setTag(position);

		// Only ordertype 3 shows the package label and the original price beside the package
		// price. Other types show just the total.
		if (bean.getOrdertype() != 3) {
			mHolderTest.textView_package.setVisibility(View.GONE);
		} else {
			mHolderTest.textView_package.setVisibility(View.VISIBLE);
		}

		if (bean.getOrdertype() == 3) {
			mHolderTest.textView_price.setVisibility(View.VISIBLE);
			mHolderTest.textView_price.setText(String.valueOf(bean
					.getOriginalPrice()));
			mHolderTest.textView_package_price.setText("套餐价："
					+ String.valueOf(bean.getPrice()));
		} else {
			mHolderTest.textView_package_price.setText("总价："
					+ String.valueOf(bean.getPrice()));

		}

		// A recycled row still holds the listener of its previous position, so it is dropped and
		// attached again below; restoring state here then does not trigger a recount.
		mHolderTest.checkbox_item.setOnCheckedChangeListener(null);
		if (bean.getChecked()) {
			mHolderTest.checkbox_item.setChecked(true);
		} else {
			mHolderTest.checkbox_item.setChecked(false);
		}

		/**
		 * 已下单
		 */
		if (order == 0) {
			mHolderTest.button_payment.setText("付款");
			mHolderTest.button_payment.setVisibility(View.VISIBLE);
			mHolderTest.checkbox_item.setVisibility(View.VISIBLE);

			mHolderTest.button_payment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The bean is fetched by position at click time. The order id is passed as
					// both ids and id, with the first product's name as subtitle and the price as
					// text.
					P28Bean payBean = data.get(position);
					showPayDialog(payBean.getID(), payBean.getID(),
							payBean.getProduceBeans().get(0).getName(),
							payBean.getPrice() + "");
				}
			});
		}
		/**
		 * 待发货
		 */
		else if (order == 1) {
			mHolderTest.button_payment.setVisibility(View.GONE);
			mHolderTest.checkbox_item.setVisibility(View.GONE);
		}
		/**
		 * 待评价
		 */
		else if (order == 2) {
			mHolderTest.button_payment.setText("评价");
			mHolderTest.checkbox_item.setVisibility(View.GONE);
			mHolderTest.button_payment.setVisibility(View.GONE);
		}
		/**
		 * 已评价
		 */
		else if (order == 3) {
			mHolderTest.button_payment.setVisibility(View.GONE);
			mHolderTest.checkbox_item.setVisibility(View.GONE);
		}
		mHolderTest.textVie_num.setText(String.valueOf(bean.getAmount()));
		// The rebate line shows only when USER_TYPE, trimmed, equals "2" and the "rebate"
		// preference (default false) is true. Its text is set either way.
		if (AppSession.USER_TYPE.trim().equals("2")
				&& PreferencesUtil.getBooleanPreferences(context, "rebate",
						false)) {
			mHolderTest.textView_rabate.setVisibility(View.VISIBLE);
		} else {
			mHolderTest.textView_rabate.setVisibility(View.GONE);
		}
		mHolderTest.textView_rabate.setText("返利：" + bean.getRebatePrice());

		// Clearing old sub-rows first stops a recycled row from piling up products from earlier
		// binds.
		mHolderTest.layout_item.removeAllViews();
		// A null product list leaves layout_item empty.
		if (bean.getProduceBeans() != null) {
			for (int i = 0; i < bean.getProduceBeans().size(); i++) {
				

				if (i > 0) {
					view = LayoutInflater.from(context).inflate(R.layout.p20_item_order, null);
				}
				mHolderTest.layout_item.addView(view);
				ImageView imageView_url = (ImageView) view
						.findViewById(R.id.imageView_url);
				
				Button button_appraisal = (Button) view
						.findViewById(R.id.button_appraisal);
				if (order == 2) {
					button_appraisal.setVisibility(View.VISIBLE);

				} else {
					button_appraisal.setVisibility(View.GONE);
				}
				final P19producBean producbean = bean.getProduceBeans().get(i);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from the adapter's context. The
				// comment screen receives the order id and this product's id.
				button_appraisal.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								P29CommentActivity.class);
						intent.putExtra("orderId", bean.getID());
						intent.putExtra("goodId", producbean.getId());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						Common.setTransition(context);

					}
				});
				
				// Image loading is skipped for an empty URL, so the ImageView keeps its layout
				// default.
				if (bean.getProduceBeans().get(i).getUrl().length() > 0) {
					fBitmap.display(imageView_url, bean.getProduceBeans().get(i)
							.getUrl());
				}

				TextView textView_name = (TextView) view
						.findViewById(R.id.textView_name);
				textView_name.setText(bean.getProduceBeans().get(i).getName());
				
				textView_name.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping a product name opens order detail only in states 0 and 1, and
						// passes the state as "type".
						if (order ==0||order==1) {
							Intent intent = new Intent();
							intent.putExtra("type", order);
							intent.putExtra("orderid", data.get(position).getID());
							intent.setClass(context, P30OrderDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							Common.setTransition(context);
						}
					}
				});
			}
		}

		mHolderTest.checkbox_item
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean flag) {
						if (flag) {
							data.get(position).setChecked(true);
						} else {
							data.get(position).setChecked(false);
						}
						// Every row is recounted on each tap. For example, with 3 rows and 2
						// checked the select-all box is cleared, and checking the third sets it.
						int checkNum = 0;
						  for (P28Bean payBean : data) {
							  if (payBean.getChecked()) {
								  checkNum ++;
							}
						}
						  if (checkNum == data.size()) {
							  check_count.setChecked(true);
							  
						}else {
							check_count.setChecked(false);
						}
						// This runs the overridden refresh, which recomputes totals and rebinds
						// rows, restoring each checkbox from its bean.
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public void notifyDataSetChanged() {
		// countPrice runs before the base refresh so the bus carries totals that match the rows
		// about to be redrawn. Every refresh, including ones the screen triggers, posts a fresh
		// total.
		countPrice();
		super.notifyDataSetChanged();
	}

	/**
	 * The holder is rebuilt on every fillValues call and never stored on the view, so it only
	 * groups the lookups of one bind.
	 */
	class ViewHolderTest {
		TextView textView_package;

		TextView textView_package_price;// 套餐价格
		TextView textView_price;

		TextView textVie_num;//数量
		TextView textView_rabate;

		Button button_payment;// 付款按钮
		LinearLayout layout_item;
		CheckBox checkbox_item;

	}

	/**
	 * Sums price and rebate (each an order's total) over checked rows only, the price to cents,
	 * since doubles such as 0.1 + 0.2 carry stray digits. For example, two
	 * checked rows with price 10.5 and 21.0 and rebate 1.5 and 3.0 post "31.5&4.5". With nothing
	 * checked it posts "0.0&0.0".
	 */
	private void countPrice() {
		totalPrice = 0.0;
		rebatePrice = 0.0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getChecked()) {
				totalPrice += data.get(i).getPrice();
				rebatePrice += data.get(i).getRebatePrice();
			}
		}
		// Only the total is rounded, via Math.round on cents. For example, 10.006 becomes
		// round(1000.6) = 1001, which posts as 10.01. The rebate is concatenated unrounded after
		// the '&'.
		eventBus.post((Math.round(totalPrice * 100) / 100.0) + "&" + rebatePrice);
	}

	/**
	 * This is a bottom sheet with three choices, and each one dismisses the dialog before acting.
	 * doPay receives id, subtitle, ids and price in that order, while getWxOrder receives only
	 * ids.
	 */
	public void showPayDialog(final String ids, final String id,
			final String subtitle, final String price) {
		final DialogPlus dialog = new DialogPlus.Builder(context)
				.setContentHolder(new ViewHolder(R.layout.view_pay))
				.setCancelable(true).setGravity(DialogPlus.Gravity.BOTTOM).create();
		dialog.show();
		final View view = dialog.getHolderView();
		view.findViewById(R.id.tv_zfb).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						pay.doPay(id, subtitle, ids, price);
					}
				});
		view.findViewById(R.id.tv_wx).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						getWxOrder(ids);
					}
				});
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void getWxOrder(String ids) {
		// Without a network connection, only a toast is shown and no request is made.
		if (!HttpUtil.isNetworkConnected(context)) {
			DialogUtil.showToast(context,
					context.getString(R.string.common_internet_message));
		} else {
			// The second ';'-separated field of Const.zhifu is passed to Common.isAvilible. When
			// that returns false, an alert saying WeChat is not installed replaces the request.
			if (Common.isAvilible(context, new String[] { Const.zhifu.split(";")[1] })) {
				// The loading indicator is dismissed in both onSuccess and onFailure, so every
				// reply closes it.
				DialogUtil.showLoading(context);

				AjaxParams params = new AjaxParams();
				params.put("userid", AppSession.USER_ID);
				params.put("orderids", ids + "");
				FinalHttp fh = new FinalHttp();
				String url_info = Const.BASE_URL + "/weChatPrepay.do";

				fh.post(url_info, params, new AjaxCallBack<String>(context) {

					@Override
					public void onSuccess(String t) {
						DialogUtil.dismissLoading();
						try {
							JSONObject obj = new JSONObject(t);
							System.out.println(t);
							if (obj != null) {
								// There are two checks. success must pass StringUtil.isYes, and
								// then return_code must equal "SUCCESS" before prepay_id reaches
								// PayActivity.genPayReq. Otherwise a toast shows either the
								// server's message or a service error.
								if (StringUtil.isYes(obj.getString("success"))) {
									if (obj.getString("return_code").equals(
											"SUCCESS")) {
										PayActivity payActivity = new PayActivity(
												(Activity) context);
										payActivity.genPayReq(obj
												.getString("prepay_id"));
									} else {
										DialogUtil
												.showToast(context, "微信支付服务异常");
									}
								} else {
									DialogUtil.showToast(context,
											obj.getString("message"));
								}
							} else {
								DialogUtil
										.showToast(context,
												context.getString(R.string.common_jsonnull_message));
							}
						} catch (JSONException e) {
							// A reply that is not JSON arrives after the loading indicator is
							// closed, so the user sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						DialogUtil.dismissLoading();

						// A transport failure shows the same generic message used for empty JSON.
						DialogUtil.showToast(context,
								context.getString(R.string.common_jsonnull_message));
					}
				});

			} else {
				DialogUtil.AlertMsg(context, context.getResources()
						.getString(R.string.app_name), "您尚未安装微信，不能使用微信支付！",
						new String[] { "OK" },
						new OnClickListener[] { new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The alert is closed through DialogUtil's static alert_pro
								// reference.
								DialogUtil.alert_pro.dismiss();
							}
						} });
			}
		}
	}
}
