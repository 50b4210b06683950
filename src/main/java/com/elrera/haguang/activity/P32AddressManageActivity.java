/*
 * Shows the signed-in user's saved delivery addresses in an AutoListView, fetched five rows per
 * page, with pull-to-refresh and load-more. Every resume and every refresh request page 1 and
 * replace the rows, while load-more asks for the next page and appends it. Each request callback
 * sends the handler a message whose what code says which list indicator to close. When started
 * with flag true, tapping an address sends the order id and that address id to the order-address
 * endpoint. If the server answers "yes", the address fields go back to the caller and the screen
 * closes.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.widget.autolistview.AutoListView;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P32Adapter;
import com.elrera.haguang.bean.P32Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P32AddressManageActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	@ViewInject(click = "clicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;
	@ViewInject(click = "clicks", id = R.id.iv_right_layout)
	LinearLayout layout_addAddress;
	@ViewInject(id = R.id.iv_right_img)
	ImageView iv_right_img;
	@ViewInject(id = R.id.iv_right)
	TextView iv_right;
	@ViewInject(id = R.id.tv_title)
	TextView tv_title;
	@ViewInject(id = R.id.list)
	AutoListView list;

	private P32Adapter adapter;
	/**
	 * The same list is handed to the adapter in onCreate, so clearing or adding here changes what
	 * the list shows once notifyDataSetChanged runs; item positions index into it.
	 */
	private List<P32Bean> dataBeans;

	// ***********************************************************
	// flag 来自待收货-》选择地址 true 来自地址管理 false
	// orderid 订单ID ， 标记需要修改的订单
	// ***********************************************************
	private Boolean isOrderFlag;
	private String orderid;

	/**
	 * 1-based page sent with the next list request: onLoad raises it before requesting, while
	 * onRefresh and onResume reset it to 1.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p32_address);
		// The intent must carry extras, since getExtras() returns null when there are none; a
		// missing "flag" key reads as false.
		isOrderFlag = getIntent().getExtras().getBoolean("flag");
		dataBeans = new ArrayList<P32Bean>();
		adapter = new P32Adapter(dataBeans, this);
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		list.setOnLoadListener(this);
		tv_title.setText("收货地址管理");
		iv_right.setVisibility(View.GONE);
		iv_right_img.setVisibility(View.VISIBLE);
		if (isOrderFlag) {// 如果为待收货->修改地址状态
			// orderid is only read in order mode, so it is only set here.
			orderid = getIntent().getExtras().getString("orderid");
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// 按订单ID和地址ID修改订单地址（减去列表头部的偏移）
					updateOrderAddress(position - 1);
				}
			});
		}

	}

	/**
	 * 修改订单的收货地址
	 * 
	 * @param position
	 */
	private void updateOrderAddress(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("orderid", orderid);
		// The id comes from the tapped row, so the same position is used again in the callback to
		// build the returned address.
		params.put("addrid", dataBeans.get(position).getID());
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getOrdersChangeAddr(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jsonObject = new JSONObject(t
									.toString());
							String success = jsonObject
									.getString("success");
							// Any other value leaves the screen open with no message; a missing
							// "success" key throws JSONException, which is only printed.
							if (success.equals("yes")) {
								P32Bean bean = dataBeans
										.get(position);
								Intent data = new Intent();
								// Province and city names, and area and street, are joined with no
								// separator.
								data.putExtra("tvCity",
										bean.getProName() + bean.getCityName());
								data.putExtra("tvDetail",
										bean.getAreaName() + bean.getAddress());
								data.putExtra("tvCode",
										bean.getZipCode());
								data.putExtra("tvName",
										bean.getName());
								data.putExtra("tvPhone",
										bean.getPhone());
								// The caller receives result code 100 with the five address
								// extras.
								setResult(100, data);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(),
								"订单地址修改失败！", Toast.LENGTH_LONG)
								.show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String arg0) {
						return super.parseResult(arg0);
					}
				});
	}

	@Override
	protected void onResume() {
		// The list is emptied and reloaded from page 1 on each resume, so an address added on the
		// edit screen shows on return. The what value 2 matches no handler case, so no indicator
		// is closed.
		dataBeans.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		initView(true, 2);
		super.onResume();
	}

	/**
	 * 
	 * 请求服务器数据
	 * 
	 * @param flag
	 *            - 填充数据方式：true 为清除原数据后加载，false为不清除原数据直接在后面追加
	 * @param what
	 *            - 请求成功后发送给 handler 的消息类型
	 */
	private void initView(final Boolean flag, final int what) {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("page", String.valueOf(pageNum));
		// Page size is five rows, which is what pageNum counts in.
		params.put("rows", "5");
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getAddressList(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// The message goes out before parsing, so the indicator still closes when
						// parsing fails.
						Message m = handler.obtainMessage();
						m.what = what;
						handler.sendMessage(m);
						parseJson(t.toString(), flag);
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(),
								"初始化数据失败！", Toast.LENGTH_LONG).show();
						// A failed load-more gives its page number back, and the indicator closes.
						if (!flag) {
							pageNum--;
						}
						handler.sendEmptyMessage(what);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String arg0) {
						return super.parseResult(arg0);
					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @param reString
	 *            - 返回的数据
	 * @param flag
	 *            - true 为清除原数据后加载，false为不清除原数据直接在后面追加
	 */
	private void parseJson(String reString, Boolean flag) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			String success = jsonObject.getString("success");
			// Rows change only on "yes". For a refresh the old rows are cleared here, not before
			// the request, so they stay visible until new ones arrive. For a load-more, page 2
			// appends rows 6 to 10 after rows 1 to 5.
			if (success.equals("yes")) {
				if (flag) {
					dataBeans.clear();
				}
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					P32Bean bean = new P32Bean();
					bean.setID(object.getString("id"));
					bean.setPhone(object.getString("phone"));
					bean.setArea(object.getString("area"));
					bean.setCityArea(object.getString("cityArea"));
					bean.setAreaName(object.getString("areaname"));
					bean.setArea(object.getString("area"));
					bean.setAddress(object.getString("address"));
					bean.setZipCode(object.getString("zipCode"));
					bean.setName(object.getString("name"));
					bean.setProArea(object.getString("proArea"));
					bean.setProName(object.getString("proname"));
					bean.setUserId(object.getString("userid"));
					bean.setCityName(object.getString("cityname"));
					bean.setDefaultFlag(object
							.getString("defaultflag"));
					dataBeans.add(bean);
				}
				// The adapter gets the same list it already holds, then redraws.
				adapter.setData(dataBeans);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clicks(View v) {
		switch (v.getId()) {
		case R.id.iv_left_layout:
			this.finish();
			break;
		case R.id.iv_right_layout:
			// Opens the edit screen with "flag" set to false as its only extra.
			startActivity(P33EditeAddressActivity.class,
					new String[] { "flag" }, new Object[] { false });
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		// The page is raised before the request; the failure path in initView lowers it again.
		pageNum++;
		initView(false, 1);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		initView(true, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				list.onLoadComplete();
				break;
			case 0:
				list.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
