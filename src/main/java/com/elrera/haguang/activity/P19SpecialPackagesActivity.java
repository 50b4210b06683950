/*
 * Lists the discounted package deals for one product, five per request, with pull-to-refresh at
 * both ends. initView posts productId, page and rows to the special-packages endpoint, and
 * parseJson turns the response rows into P19Bean objects, each holding its own list of
 * P19producBean. dataBeans is the list the adapter shows. A pull-down resets page to 1 and
 * replaces the list, while a pull-up increments page and appends. A failed pull-up steps page
 * back, so the next pull-up asks for that page again.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P19Adapter;
import com.elrera.haguang.bean.P19Bean;
import com.elrera.haguang.bean.P19producBean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P19SpecialPackagesActivity extends BaseActivity {

	@ViewInject(id = R.id.list)
	PullToRefreshListView list;

	private List<P19Bean> dataBeans;

	private P19Adapter adapter;
	private FinalBitmap fb;
	private String productId;

	@ViewInject(id = R.id.tv_title)
	TextView textView_title;

	@ViewInject(click = "clicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;

	/**
	 * One-based number of the page most recently requested; it is shared by both refresh
	 * directions and the request builder.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p19_special_packages);

		textView_title.setText("优惠套装");

		dataBeans = new ArrayList<P19Bean>();
		fb = FinalBitmap.create(this);

		// The same id is sent with every page request and also handed to the adapter.
		productId = getIntent().getExtras().getString("productId");
		
		adapter = new P19Adapter(this, dataBeans, fb, productId);
		list.setAdapter(adapter);
		
		// The first load replaces the empty list rather than appending to it.
		initView(false);
		
		// BOTH enables pull-down and pull-up; the label overrides below are applied only to the
		// bottom (end) loading layout.
		list.setMode(PullToRefreshBase.Mode.BOTH);

		list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initView(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request is sent; onFailure undoes this if the
				// request fails.
				page++;
				initView(true);
			}
		});

	}

	private void initView(final boolean isLoadMore) {
		AjaxParams params = new AjaxParams();
		params.put("productId", productId);
		params.put("page", String.valueOf(page));
		params.put("rows", "5");
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getSpecialPackagesList(),
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// The response body is parsed as text, and isLoadMore decides whether rows
						// append or replace.
						parseJson(t.toString(), isLoadMore);
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(), "初始化数据失败！",
								Toast.LENGTH_LONG).show();
						list.onRefreshComplete();
						// A failed pull-up asks for the same page again next time.
						if (isLoadMore) {
							page--;
						}
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String content) {
						return super.parseResult(content);
					}
				});
	}

	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;

		default:
			break;
		}
	}

	private void parseJson(String reString, boolean isLoadMore) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			String success = jsonObject.getString("success");
			// Rows are read only when "success" is "yes"; otherwise the list keeps its old
			// content, but the adapter is still refreshed and the spinner stopped.
			if (success.equals("yes")) {
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				// The list is cleared only once a successful response has arrived, so a failed
				// pull-down leaves the old rows visible.
				if (!isLoadMore) {
					dataBeans.clear();
				}
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					
					
					P19Bean bean = new P19Bean();
					// A missing key or a non-numeric price throws JSONException. This abandons the
					// rest of the parse, including the adapter refresh below.
					bean.setID(object.getString("id"));
					bean.setPrice(object.getDouble("price"));
					bean.setOriginalPrice(object.getDouble("originalPrice"));
					bean.setRebatePrice(object.getDouble("rebatePrice"));
					// Each package row carries its own "producList" array, and each entry in it
					// becomes one P19producBean with id, name and url.
					JSONArray producList = object.getJSONArray("producList");
					List<P19producBean> producList2 = new ArrayList<P19producBean>();
					for (int j = 0; j < producList.length(); j++) {
						JSONObject producObject = producList.getJSONObject(j);
						P19producBean producBean = new P19producBean();
						producBean.setID(producObject.getString("id"));
						producBean.setName(producObject.getString("name"));
						producBean.setUrl(producObject.getString("url"));
						producList2.add(producBean);
					}
					bean.setProductList(producList2);
					dataBeans.add(bean);
				}
			}
			// The adapter is handed the same list it already holds; notifyDataSetChanged is what
			// redraws the rows.
			adapter.setData(dataBeans);
			adapter.notifyDataSetChanged();
			list.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
