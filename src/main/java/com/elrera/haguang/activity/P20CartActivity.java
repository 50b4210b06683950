/*
 * Shows the logged-in user's cart as a paged pull-to-refresh list, keeps a running total and
 * rebate for the checked rows, and submits the checked rows as one purchase. Each load posts
 * userId, page and a page size of 5 to the carts endpoint. parseJson turns the reply into
 * P20CartsBean rows, which replace the list on a fresh load or are appended on pull-up. The
 * select-all box, P20Adapter and price events received through onEvent all write the same two
 * labels, so the labels show whichever of them ran last. cartBuy reads the checked rows back from
 * the adapter, not from cartsBeans.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P20Adapter;
import com.elrera.haguang.bean.P20CartsBean;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.event.EventBus;
import com.elrera.haguang.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P20CartActivity extends MainPageBaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;

	@ViewInject(id = R.id.list)
	PullToRefreshListView list;

	/**
	 * 1-based page number sent to the server; it is reset to 1 in onResume and on pull-down, and
	 * incremented on pull-up.
	 */
	private int pageNum = 1;

	private P20Adapter adapter;

	private List<P20CartsBean> cartsBeans;

	// 购买
	@ViewInject(click = "clicks", id = R.id.button_buy)
	Button button_buy;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so onEvent only receives posts while
	 * the activity exists.
	 */
	EventBus eventBus = EventBus.getDefault();

	/**
	 * Running sums of price times amount for the checked rows; they are zeroed on pull-down and on
	 * each fresh load.
	 */
	Double totalPrice = 0.0, rebate = 0.0;

	// 总价
	@ViewInject(id = R.id.textView_all)
	TextView textView_all;

	// 返利
	@ViewInject(id = R.id.textView_rebate)
	TextView textView_rebate;

	// 全选
	@ViewInject(id = R.id.checkBox_all)
	CheckBox checkBox_all;

	@ViewInject(click = "clicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;

	// 下方总价
	@ViewInject(id = R.id.layout_price)
	RelativeLayout layout_price;

	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p20_cart);
		fb = FinalBitmap.create(this);
		cartsBeans = new ArrayList<P20CartsBean>();
		eventBus.register(this);// 注册
		textView_title.setText("购物车");
		imageView_toback.setVisibility(View.INVISIBLE);
		// 公盘判断隐藏返利标识
		if (AppSession.USER_TYPE.equals("1")) {
			// With USER_TYPE "1" the rebate label is hidden; any other type hides it only when the
			// "rebate" preference (default false) is off, and onResume repeats this check and can
			// show it again.
			textView_rebate.setVisibility(View.GONE);
		} else {
			// 返利标识关闭
			if (!PreferencesUtil.getBooleanPreferences(this, "rebate", false)) {
				textView_rebate.setVisibility(View.GONE);
			}
		}
		checkBox_all.setChecked(false);
		checkBox_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all recomputes both sums from scratch over every row, e.g. rows (12.5 ×
				// 2) and (3.0 × 1) give 总价:￥28.0; clearing it zeroes the labels and the adapter's
				// own totals.
				if (checkBox_all.isChecked()) {
					totalPrice = 0.0;
					rebate = 0.0;
					// 全选
					for (int i = 0; i < cartsBeans.size(); i++) {
						cartsBeans.get(i).setCheck(true);
						totalPrice += cartsBeans.get(i).getPrice() * cartsBeans.get(i).getAmount();
						rebate += cartsBeans.get(i).getRebatePrice() * cartsBeans.get(i).getAmount();
					}
					textView_all.setText("总价:￥"+totalPrice);
					textView_rebate.setText("返利:￥"+rebate);
				} else {
					for (int i = 0; i < cartsBeans.size(); i++) {
						cartsBeans.get(i).setCheck(false);
					}
					adapter.setTotalPrice(0.0);
					adapter.setRebatePrice(0.0);
					textView_all.setText("总价:￥0.0");
					textView_rebate.setText("返利:￥0.0");
				}
				// Both branches push the updated check flags to the adapter and redraw, so each
				// row's checkbox matches.
				adapter.setData(cartsBeans);
				adapter.notifyDataSetChanged();
			}
		});

		// The adapter receives the current Double values; because this class reassigns the fields
		// instead of changing them, later totals reach the adapter only through setTotalPrice and
		// setRebatePrice.
		adapter = new P20Adapter(this, cartsBeans, eventBus, totalPrice, rebate, checkBox_all);
		list.setAdapter(adapter);
		setListRefresh();
		setonItemClick();
	}

	private void setListRefresh() {
		// BOTH enables pull-down to reload page 1 and pull-up to fetch the next page; the labels
		// set here are for the bottom (pull-up) loader.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over: page 1, select-all cleared and totals zeroed before
				// initView(false) replaces the rows.
				pageNum = 1;
				checkBox_all.setChecked(false);
				totalPrice = 0.0;
				rebate = 0.0;
				initView(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the next page, and initView(true) appends it to the rows
				// already shown.
				pageNum++;
				initView(true);
			}
		});
	}

	// 设置item点击事件
	private void setonItemClick() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions are one ahead of cartsBeans indices, so the row is read at position - 1.
				// Rows with ordertype 3 never open the detail page. Other rows open it with the
				// id of the first goodsList entry, so a row with an empty goodsList would throw
				// here.
				if (cartsBeans.get(position - 1).getOrdertype() != 3) {
					startActivity(P10Detail.class, new String[] { "proId", "proType" }, new Object[] {
							cartsBeans.get(position - 1).getGoodsList().get(0).get("id"),
							cartsBeans.get(position - 1).getOrdertype() });
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs only when Common.requestLogin returns false; the list is emptied and redrawn at
		// once, so old rows are not shown while page 1 reloads.
		if (!Common.requestLogin(this)) {
			cartsBeans.clear();
			adapter.notifyDataSetChanged();
			pageNum = 1;
			// 公盘不显示返利标识
			if (AppSession.USER_TYPE.equals("1")) {
				textView_rebate.setVisibility(View.GONE);
			} else {
				if (!PreferencesUtil.getBooleanPreferences(this, "rebate", false)) {
					textView_rebate.setVisibility(View.GONE);
				} else {
					// Unlike onCreate, this branch also makes the label visible again, so a
					// preference switched on in the personal center takes effect on return.
					textView_rebate.setVisibility(View.VISIBLE);
				}
			}
			// 初始化
			initView(false);
		}
		super.onResume();
	}

	/**
	 * 初始化列表
	 */
	private void initView(final Boolean flag) {
		// flag false means a fresh load that replaces the list; true means the page is appended.
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("page", String.valueOf(pageNum));
		params.put("rows", "5");
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getCartsList(), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// onRefreshComplete is called on both success and failure, so the pull indicator
				// stops either way.
				list.onRefreshComplete();
				parseJson(t.toString(), flag);
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				list.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "初始化数据失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}
		});
	}

	private void parseJson(String reString, Boolean flag) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			// Only a "success" value of "yes" touches the list; any other value leaves rows and
			// totals as they were, though the checks after the try still run.
			if (jsonObject.getString("success").equals("yes")) {
				if (!flag) {
					// A fresh load discards old rows and totals; an appended page keeps both, and
					// the labels then reprint the current sums.
					cartsBeans.clear();
					totalPrice = 0.0;
					rebate = 0.0;
				}
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					P20CartsBean bean = new P20CartsBean();
					bean.setId(object.getString("id"));
					bean.setOrdertype(object.getInt("ordertype"));
					bean.setPrice(object.getDouble("price"));
					// ordertype为1时不读取原价
					if (object.getInt("ordertype") != 1) {
						// Rows with ordertype 1 are read without originalPrice, so that key may be
						// absent for them; for other types a missing key throws JSONException.
						bean.setOriginalPrice(object.getDouble("originalPrice"));
					}
					bean.setRebatePrice(object.getDouble("rebatePrice"));
					bean.setAmount(object.getInt("amount"));
					JSONArray goodsListJsonArray = object.getJSONArray("goodsList");
					// Each goods entry becomes a map with keys name, id and imageURL; the item
					// click reads id from the first one.
					List<Map<String, String>> goodList = new ArrayList<Map<String, String>>();
					for (int j = 0; j < goodsListJsonArray.length(); j++) {
						JSONObject objectGoodList = goodsListJsonArray.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", objectGoodList.getString("name"));
						map.put("id", objectGoodList.getString("id"));
						map.put("imageURL", objectGoodList.getString("imageURL"));
						goodList.add(map);
					}
					bean.setGoodsList(goodList);
					// Rows are added one at a time, so if a later row fails to parse, earlier rows
					// from the same reply stay in the list while the labels and adapter are not
					// refreshed.
					cartsBeans.add(bean);
				}
				// 配置总价和返利
				textView_all.setText("总价:￥"+totalPrice);
				textView_rebate.setText("返利:￥"+rebate);
				adapter.setData(cartsBeans);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The price bar is only ever shown here, never hidden again.
		if (cartsBeans.size() > 0) {
			layout_price.setVisibility(View.VISIBLE);
		}
		// Select-all follows the data: it is checked only when the list is non-empty and every row
		// is checked, e.g. 3 of 3 checked ticks it, while 2 of 3 or an empty list clears it.
		int i = 0;
		for (P20CartsBean p20CartsBean : cartsBeans) {
			if (p20CartsBean.getCheck()) {
				i++;
			}
		}
		if (i == cartsBeans.size() && i != 0) {
			checkBox_all.setChecked(true);
		} else {
			checkBox_all.setChecked(false);
		}
	}

	public void clicks(View view) {
		switch (view.getId()) {
		// 购买
		case R.id.button_buy:
			cartBuy();
			break;
		case R.id.iv_left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private void cartBuy() {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		// Joins the ids of checked rows with commas in list order, e.g. checked ids a1 and b2 give
		// "a1,b2"; no checked row leaves cartId null, and then only a toast is shown.
		List<P20CartsBean> list = adapter.getData();
		String cartId = null;
		for (int i = 0; i < list.size(); i++) {
			P20CartsBean bean = list.get(i);
			if (bean.getCheck()) {
				if (cartId == null) {
					cartId = bean.getId();
				} else {
					cartId = cartId + "," + bean.getId();
				}
			}
		}
		if (cartId == null || StringUtil.isEmpty(cartId)) {
			DialogUtil.showToast(this, "请先选中要购买的产品！");
		} else {
			params.put("cartId", cartId);
			params.put("userId", AppSession.USER_ID);
			FinalHttp fh = new FinalHttp();
			fh.post(InterfaceConfig.getOrders_buycart(), params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					// The reply is parsed with fastjson here, unlike parseJson, which uses
					// org.json; the whole object is passed on to P12_21Order.
					com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(t.toString());
					if (jsonObject.getString("success").equals("yes")) {
						// allPrice is the total label with its prefix cut off, e.g. "总价:￥28.0"
						// becomes "28.0".
						startActivity(P12_21Order.class, new String[] { "obj", "allPrice" }, new Object[] {
								jsonObject, textView_all.getText().toString().replace("总价:￥", "") });
					} else {
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG)
								.show();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(getApplicationContext(), "购物车购买失败！", Toast.LENGTH_LONG).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				protected Result parseResult(String str) {
					return super.parseResult(str);
				}
			});
		}
	};

	/**
	 * 将dp值转为px值
	 */
	private int dp2px(int dp) {
		// Converts using the screen density, e.g. 8 dp at density 2.0 gives 16 px; the cast
		// truncates any fraction.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return px;
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * 接收价格变动事件，格式为"总价&返利"
	 */
	public void onEvent(String price) {
		// Splits at the first '&', e.g. "28.0&3.5" gives index 4, a total of 28.0 and a rebate of
		// 3.5; a string without '&' gives index -1, and subSequence then throws.
		int index = price.indexOf("&");
		textView_all.setText("总价:￥"+price.subSequence(0, index));
		textView_rebate.setText("返利:￥"+price.subSequence(index + 1, price.length()));
	}
}
