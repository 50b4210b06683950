/*
 * Shows the signed-in user's orders in four status tabs, loads them from the server five at a
 * time, and lets the user pay for checked orders. A tab click sets currentOrder, which is sent as
 * the status filter and given to the adapter. page and the shared data list drive pull-down reload
 * and pull-up append, and parseJson turns each reply into P28Bean rows. Running totals come back
 * from the adapter over the EventBus as a string that onEvent handles. doPayAll gathers the
 * checked rows into an id list and a rounded fee, then showPayDialog offers two payment routes,
 * one of which asks the server for a prepay id in getWxOrder.
 */
package com.elrera.haguang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P28Adapter;
import com.elrera.haguang.bean.P19producBean;
import com.elrera.haguang.bean.P28Bean;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.event.EventBus;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.utils.dialogplus.DialogPlus;
import com.elrera.haguang.utils.dialogplus.ViewHolder;
import com.elrera.haguang.utils.pay.wx.PayActivity;

import demo.PayDemoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P28MyOrderActivity extends BaseActivity {
	@ViewInject(id = R.id.check_count)
	CheckBox check_count;
	@ViewInject(id = R.id.layout_count)
	RelativeLayout layout_count;
	@ViewInject(click = "doPayAll", id = R.id.button_clear)
	Button button_clear;
	@ViewInject(id = R.id.invisi)
	TextView invisi;

	@ViewInject(id = R.id.textView_acount)
	TextView textView_acount;
	@ViewInject(id = R.id.textView_Allrebates) TextView
	 textView_Allrebates;
	@ViewInject(id = R.id.editText_search)
	EditText editText_search;
	/**
	 * Gets the same data list as the activity, so adding or removing rows here must be followed by
	 * notifyDataSetChanged.
	 */
	private P28Adapter adapter;
	@ViewInject(click = "backClick", id = R.id.iv_left)
	LinearLayout imageView_toback;
	@ViewInject(click = "search", id = R.id.iv_right)
	TextView textView_search;
	List<P28Bean> data;
	@ViewInject(id = R.id.listView)
	PullToRefreshListView list;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_comment)
	RelativeLayout commentlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_comment)
	TextView commentTv;
	@ViewInject(id = R.id.p09_bottom_comment)
	TextView commentLineTv;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_price)
	RelativeLayout pricelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_price)
	TextView priceTv;
	@ViewInject(id = R.id.p09_bottom_price)
	TextView priceLineTv;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_sale)
	RelativeLayout salelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_sale)
	TextView saleTv;
	@ViewInject(id = R.id.p09_bottom_sale)
	TextView saleLineTv;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_new)
	RelativeLayout newlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_new)
	TextView newTv;
	@ViewInject(id = R.id.p09_bottom_new)
	TextView newLineTv;

	/**
	 * Selected tab, 0 to 3. It is sent as the status parameter, and only tab 0 shows the
	 * select-all and pay bar (layout_count).
	 */
	private int currentOrder = 0;
	EventBus eventBus = EventBus.getDefault();
	/**
	 * One-based page number. It is reset to 1 by reloads, tab switches and searches, and raised by
	 * pull-up.
	 */
	private int page = 1;
	/**
	 * Only used for the first totals text. Later totals come from onEvent or are reset to 0.0 by
	 * setAdapterOrder.
	 */
	private Double totalPrice = 0.00;
	private Double totalRabate = 0.00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p28_my_order);
		// Registered before the adapter is built, because the adapter is given this bus. It is
		// unregistered in onDestroy.
		eventBus.register(this);
		editText_search.clearFocus(); 
		data = new ArrayList<P28Bean>();
		adapter = new P28Adapter(data, eventBus, this, check_count);
		adapter.setOrder(currentOrder);
		list.setAdapter(adapter);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		// The (false, true) proxy is the end-of-list loading layout, so these labels apply only to
		// pull-up.
		list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over. getInitData is called with isLoadMore false, so a
				// successful reply replaces the list.
				page = 1;
				check_count.setChecked(false);
				getInitData(currentOrder + "", false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request. With isLoadMore true the reply is
				// appended to the existing rows.
				page++;
				check_count.setChecked(false);
				getInitData(currentOrder + "", false, true);
			}

		});
		// The rebate total is shown only when the user type is "2" and the "rebate" preference is
		// true. In every other case it is hidden.
		if(AppSession.USER_TYPE.trim().equals("2")){
			if (PreferencesUtil.getBooleanPreferences(P28MyOrderActivity.this, "rebate", false)) {
				textView_Allrebates.setVisibility(View.VISIBLE);
			} else {
				textView_Allrebates.setVisibility(View.GONE);
			}
		}else{
			textView_Allrebates.setVisibility(View.GONE);
		}

		setListener();
		
		textView_acount.setText("合计："+totalPrice);
		textView_Allrebates.setText("返利："+totalRabate);
	}

	@Override
	protected void onResume() {
		// Every return to this screen reloads the current tab from page 1, with the loading dialog.
		page = 1;
		getInitData(currentOrder + "", true, false);
		adapter.setOrder(currentOrder);
		editText_search.setHint("请输入查询的内容");
		super.onResume();
	}

	public void backClick(View view) {
		finish();
	}

	/**
	 * Same query as getInitData but with the search box text as name, sent to a different
	 * endpoint. No network check or loading dialog is used here.
	 */
	public void search(View view) {
		page = 1;
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("status", String.valueOf(currentOrder));
		params.put("page", String.valueOf(page));
		params.put("rows", "5");
		params.put("name", editText_search.getText().toString());
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getOrdersList(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// A search starts from page 1 and replaces the list.
				data.clear();
				parseJson(t.toString());
				super.onSuccess(t);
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
	 * showDialog also turns on the network check. With it false, as on pull-to-refresh, the
	 * request is sent whatever the network state is. rows is fixed at 5, and parseJson relies on
	 * that number.
	 */
	private void getInitData(String orderstatus, boolean showDialog, final boolean isLoadMore) {
		if (showDialog) {
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(this);
		}
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("status", orderstatus);
		params.put("page", String.valueOf(page));
		params.put("rows", "5");
		params.put("name", "");
		FinalHttp fh = new FinalHttp();
		fh.post(Const.MYORDER_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				list.onRefreshComplete();
				if (!isLoadMore) {
					// On a first-page load the old rows go through clearData before the new ones
					// are parsed in, so the page replaces the list instead of adding to it.
					clearData();
				}
				parseJson(t.toString());
				DialogUtil.dismissLoading();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the refresh spinner and the dialog are closed and the list stays
				// unchanged.
				list.onRefreshComplete();
				DialogUtil.dismissLoading();
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}
		});
	}

	/**
	 * Rows are appended to data; callers decide whether to clear first. Each required key read
	 * with getString, getInt or getDouble throws JSONException when missing. That ends the loop,
	 * and rows added before it stay in data without the adapter being notified in this call.
	 */
	private void parseJson(String reString) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			if (jsonObject.getString("success").equals("yes")) {
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					P28Bean bean = new P28Bean();
					bean.setID(object.getString("id"));
					bean.setOrdertype(object.getInt("ordertype"));
					bean.setPrice(object.getDouble("price"));
					bean.setOriginalPrice(object.getString("originalPrice"));
					bean.setRebatePrice(object.getDouble("rebatePrice"));
					bean.setAmount(object.getInt("amount"));
					// goodsinfo is optional. Without it the row keeps whatever product list
					// P28Bean starts with.
					if (object.has("goodsinfo")) {
						JSONArray goodsListJsonArray = object.getJSONArray("goodsinfo");
						List<P19producBean> goodList = new ArrayList<P19producBean>();
						for (int j = 0; j < goodsListJsonArray.length(); j++) {
							JSONObject objectGoodList = goodsListJsonArray.getJSONObject(j);
							P19producBean p19producBean = new P19producBean();
							p19producBean.setName(objectGoodList.getString("goodsName"));
							p19producBean.setID(objectGoodList.getString("goodsId"));
							p19producBean.setUrl(objectGoodList.getString("url"));
							goodList.add(p19producBean);
						}
						bean.setProduceBeans(goodList);
					}
					data.add(bean);
				}
				adapter.setData(data);
				adapter.setOrder(currentOrder);
				list.onRefreshComplete();
				// a short page means there is nothing more to load
				if (rowsArray == null || rowsArray.length() < 5) {
					list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					list.setMode(PullToRefreshBase.Mode.BOTH);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The empty-state view is shown only when there are no rows, and never on tab 3.
		if (data.size() > 0 || currentOrder == 3) {
			invisi.setVisibility(View.GONE);
		} else {
			invisi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position indexes data at call time. The row is removed only after the server answers success
	 * "yes", and any other reply leaves the list as it was.
	 */
	private void deleteOrders(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("orderid", data.get(position).getID());
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.deleteOrders(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("success").equals("yes")) {
						data.remove(position);
						adapter.setData(data);
						adapter.setOrder(currentOrder);
						adapter.notifyDataSetChanged();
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

	private void setListener() {
		// Toggling the select-all box marks or unmarks every loaded row through checkall.
		check_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check_count.isChecked()) {
					checkall(true);
				} else {
					checkall(false);
				}
			}
		});
	}

	/**
	 * Each tab has a layout and a text view, and both map to the same tab index.
	 */
	public void clickOrder(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.p09_layout_comment:
				doClick(0);
				break;
			case R.id.p09_comment:
				doClick(0);
				break;
			case R.id.p09_layout_price:
				doClick(1);
				break;
			case R.id.p09_price:
				doClick(1);
				break;
			case R.id.p09_layout_sale:
				doClick(2);
				break;
			case R.id.p09_sale:
				doClick(2);
				break;
			case R.id.p09_layout_new:
				doClick(3);
				break;
			case R.id.p09_new:
				doClick(3);
				break;
			default:
				break;
			}
		}
	}

	private void doClick(int i) {
		switch (i) {
		case 0:
			// Tapping the tab that is already selected does nothing, so no reload happens.
			if (i != currentOrder) {
				setAllGray();
				commentTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				commentLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				setAdapterOrder(currentOrder);
				// Only the first tab shows the select-all and pay bar; the other three hide it.
				layout_count.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (i != currentOrder) {
				setAllGray();
				priceTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				priceLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				setAdapterOrder(currentOrder);
				layout_count.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (i != currentOrder) {
				setAllGray();
				saleTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				saleLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				setAdapterOrder(currentOrder);
				layout_count.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (i != currentOrder) {
				setAllGray();
				newTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				newLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				setAdapterOrder(currentOrder);
				layout_count.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switching tabs resets paging, empties the list, reloads page 1 with the dialog, and zeroes
	 * both totals until the adapter sends new ones.
	 */
	private void setAdapterOrder(int i) {
		adapter.setOrder(i);
		page = 1;
		clearData();
		getInitData(i + "", true, false);
		textView_acount.setText("合计："+0.0);
		textView_Allrebates.setText("返利："+0.0);
	}

	private void setAllGray() {
		commentTv.setTextColor(getResources().getColor(R.color.main_gray));
		priceTv.setTextColor(getResources().getColor(R.color.main_gray));
		saleTv.setTextColor(getResources().getColor(R.color.main_gray));
		newTv.setTextColor(getResources().getColor(R.color.main_gray));

		commentLineTv.setVisibility(View.GONE);
		priceLineTv.setVisibility(View.GONE);
		saleLineTv.setVisibility(View.GONE);
		newLineTv.setVisibility(View.GONE);
	}

	/**
	 * Rounds down through the int cast. For example, 8 dp at density 2.0 gives 16 px, and at
	 * density 1.5 it gives 12.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Sets the flag on every loaded row, then rebinds the adapter so the checkboxes redraw.
	 */
	public void checkall(Boolean flag) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setChecked(flag);
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	// event payload is "total&rebate"
	public void onEvent(String price) {
		// For "12.5&1.2", index is 4, so the labels read 合计：12.5 and 返利：1.2.
		int index = price.indexOf("&");
		textView_acount.setText("合计："+price.substring(0, index));
		textView_Allrebates.setText("返利："+price.substring(index+1, price.length()));
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Goes through the adapter only when there is something to drop, so an empty list causes no
	 * redraw.
	 */
	private void clearData() {
		// The goods list of each order is cleared before the orders are dropped. Any other holder
		// of those same lists sees them empty too. The adapter shares data, so it is told.
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getProduceBeans() != null) {
					data.get(i).getProduceBeans().clear();
				}
			}
			data.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only rows on the loaded pages can be checked, so the payment covers only what has been
	 * loaded.
	 */
	public void doPayAll(View v) {
		String subject = "";
		double fee = 0.00;
		String id = "";
		String ids = "";
		for (int i = 0; i < data.size(); i++) {
			P28Bean bean = data.get(i);
			// Subject and id come from the first checked row. An empty goodsinfo list, or a row
			// without goodsinfo, leaves the subject empty.
			if(bean.getChecked() && ids.length()==0){
				if (bean.getProduceBeans() != null && bean.getProduceBeans().size() > 0) {
					subject = bean.getProduceBeans().get(0).getName();
				}
				id = bean.getID();
			}
			if (bean.getChecked()) {
				ids += bean.getID()+",";
				// Fee adds up doubles, so sums such as 0.1 + 0.2 carry extra digits; it is sent
				// rounded to cents.
				fee += bean.getPrice();
			}
		}
		// ids is empty when no row is checked. In that case a prompt is shown and no dialog opens.
		if(ids==null||StringUtil.isEmpty(ids)){
			DialogUtil.showToast(P28MyOrderActivity.this, "请先选中要付款的产品！");
			return;
		}
		// Drops the trailing comma. For checked ids 7 and 9 priced 10.1 and 20.2, ids is "7,9" and
		// the fee is 30.299999999999997. Times 100 that rounds to 3030, which gives "30.3".
		ids=ids.substring(0, ids.length()-1);
		showPayDialog(this, ids, Math.round(fee * 100) / 100.0 + "", subject, id);
		

	}

	/**
	 * A bottom sheet with three choices. Each choice dismisses the sheet before acting. id and
	 * subject belong to the first checked row, while ids and price cover all checked rows.
	 */
	public void showPayDialog(Activity context, final String ids,
			 final String price, final String subject, final String id) {
		final DialogPlus dialog = new DialogPlus.Builder(context)
				.setContentHolder(new ViewHolder(R.layout.view_pay))
				.setCancelable(true).setGravity(DialogPlus.Gravity.BOTTOM).create();
		dialog.show();
		View view=dialog.getHolderView();
		view.findViewById(R.id.tv_zfb).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The tv_zfb route passes the first row's id and subject along with the
						// full id list and the rounded price.
						PayDemoActivity pay=new PayDemoActivity(P28MyOrderActivity.this);
						pay.doPay(id, subject, ids,price+"");
					}
				});
		view.findViewById(R.id.tv_wx).setOnClickListener(
				new View.OnClickListener() {

					@Override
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
	/**
	 * Checks the network, then checks that the app named by the second ';'-separated entry of
	 * Const.zhifu is installed, and only then asks the server for a prepay id. Failing either
	 * check stops before any request.
	 */
	private void getWxOrder(final String ids) {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		String packages = Const.zhifu;
		String packageNames[] = packages.split(";");
		if (!Common.isAvilible(this, new String[] { packageNames[1] })) {
			DialogUtil.AlertMsg(this,  getResources().getString(R.string.app_name), "您尚未安装微信，不能使用微信支付！", new String[] { "OK" },new View.OnClickListener[] { new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.alert_pro.dismiss();
				}
			} });
			return;
		}

		// The loading dialog is closed first thing in both onSuccess and onFailure.
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("userid", AppSession.USER_ID);
		// orderids is the comma-joined list built in doPayAll, such as "7,9".
		params.put("orderids", ids+"");
		FinalHttp fh = new FinalHttp();
		String url_info = Const.BASE_URL + "/weChatPrepay.do";
		fh.post(url_info, params, new AjaxCallBack<String>(P28MyOrderActivity.this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				
				try {
					JSONObject jsonObject = new JSONObject(t);
					// A reply with a success flag goes on; when the flag is not yes, the server's
					// message is shown.
					if (jsonObject.has("success")) {
						System.out.println(t);
						if (jsonObject != null) {
							if (StringUtil.isYes(jsonObject.getString("success"))) {
								// A success flag alone is not enough. return_code must also be
								// SUCCESS before prepay_id is read and handed to PayActivity.
								if (jsonObject.getString("return_code").equals("SUCCESS")) {
									PayActivity payActivity = new PayActivity(P28MyOrderActivity.this);// 实例化微信支付公共类
									payActivity.genPayReq(jsonObject.getString("prepay_id"));// 发送微信请求，只需传入prepay_id

								} else {
									DialogUtil.showToast(P28MyOrderActivity.this, "微信支付服务异常");
								}
							} else {
								DialogUtil.showToast(P28MyOrderActivity.this, jsonObject.getString("message"));
							}
						} else {
							DialogUtil.showToast(P28MyOrderActivity.this, getString(R.string.common_jsonnull_message));
						}
						super.onSuccess(t);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				// A transport failure shows the same generic message as a null reply.
				DialogUtil.showToast(P28MyOrderActivity.this, getString(R.string.common_jsonnull_message));

			}

		});
		

	}
}
