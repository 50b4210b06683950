/*
 * Lists the collected goods for the user id held in AppSession in a pull-to-refresh list, fetched
 * five rows per page by POST to the collections endpoint. onCreate sets up the list and loads page
 * 1. A pull-down reloads from page 1 and a pull-up appends the next page; both go through
 * getInitData, whose reply reaches parseJson on success or pullFailed on failure. The page counter
 * and the dataBeans list are shared by these calls and by the adapter. A tap opens P10Detail for
 * that entry, and deleteCollect drops an entry once the server answers with result -1.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrera.frame.AppSession;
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
import com.elrera.haguang.adapter.P26Adapter;
import com.elrera.haguang.bean.P27Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P26MyCollectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The click attribute routes taps on the back layout to clicks(View).
	 */
	@ViewInject(click = "clicks",id = R.id.iv_left_layout)LinearLayout imageView_toback;
	@ViewInject(id = R.id.listView_share)PullToRefreshListView listView_share;
	@ViewInject(id = R.id.tv_title)TextView textView_title;
	
	/**
	 * Next page to request: a pull-down resets it to 1, a pull-up raises it before sending, and
	 * pullFailed lowers it again when that pull-up brings nothing back.
	 */
	private int page = 1;
	private P26Adapter adapter;
	private FinalBitmap fBitmap;
	/**
	 * The same list object is given to the adapter here and passed again by setData, so changes to
	 * it show once the adapter is notified.
	 */
	private List<P27Bean> dataBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p27_my_share);
		textView_title.setText("我的收藏");
		
		fBitmap = FinalBitmap.create(this);
		dataBeans = new ArrayList<P27Bean>();
		adapter = new P26Adapter(this, dataBeans);
		listView_share.setAdapter(adapter);
		// Both directions are enabled until the first reply lets parseJson pick the mode.
		listView_share.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (false, true) select only the end loading layout, so these three labels
		// change the pull-up footer and leave the pull-down header as it is.
		listView_share.getLoadingLayoutProxy(false, true)
		.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		listView_share.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		listView_share.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		listView_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getInitData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request, so after page 2 has loaded, a pull-up
				// sends page=3.
				page++;
				getInitData(true);
			}
		});
		
		listView_share.setOnItemClickListener(this);
		
		getInitData(false);
	}
	
	/**
	 * A true flag appends the reply (pull-up) and a false flag replaces the list (pull-down or
	 * first load). The rows value of 5 must match the "< 5" last-page test in parseJson.
	 */
	private void getInitData(Boolean flag){
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("page", String.valueOf(page));
		params.put("rows", "5");
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getCollectionsList(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				parseJson(t.toString(),flag);
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pullFailed(flag);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {

				return super.parseResult(str);
			}
		});
	}

	/**
	 * A pull that brought no page back: a pull-up gives its page number back, so the next pull
	 * asks for the same page, and the list leaves its refreshing state.
	 */
	private void pullFailed(Boolean flag) {
		if (flag) {
			page--;
		}
		listView_share.onRefreshComplete();
	}
	
	/**
	 * The position indexes dataBeans directly, not a list row, and it is read again when the reply
	 * arrives.
	 */
	private void deleteCollect(final int position){
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("goodsid", dataBeans.get(position).getGoodsid());
		params.put("goodsType", dataBeans.get(position).getGoodstype());
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getDeleteCollection(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					int result = obj.getInt("result");
					// Only result -1 removes the entry. Any other value, or a reply without a
					// "result" field (printed by the catch), leaves the list unchanged.
					if(result  == -1){
						dataBeans.remove(position);
						adapter.setData(dataBeans);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	 * Only a "yes" success field updates the list. Any other reply, or a missing field, which
	 * throws JSONException and is printed, leaves the list as it was and ends the pull.
	 */
	private void parseJson(String reString,Boolean flag) {
		try {
			JSONObject jsonObject = new JSONObject(reString);
			if (jsonObject.getString("success").equals("yes")) {
				// The list is emptied only after a successful reply, so a failed refresh keeps the
				// rows already shown.
				if(!flag){
					dataBeans.clear();
				}
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					P27Bean bean = new P27Bean();
					bean.setId(object.getString("id"));
					bean.setGoodsid(object.getString("goodsid"));
					bean.setPrice(object.getString("price"));
					// If any field is missing from a row, or buyCount is not a number, the catch
					// below takes over; rows added before that one stay in dataBeans.
					bean.setBuyCount(object.getInt("buyCount"));
					bean.setGoodstype(object.getString("goodstype"));
					bean.setName(object.getString("name"));
					bean.setUrl(object.getString("url"));
					bean.setScore(object.getString("score"));
					dataBeans.add(bean);
				}
				adapter.setData(dataBeans);
				listView_share.onRefreshComplete();
				// A page shorter than five rows is treated as the last page, so pull-up is turned
				// off. For example, with 12 items the pages hold 5, 5 and 2 rows, and after the
				// third page only pull-down remains. A full page turns both directions back on.
				if(rowsArray == null || rowsArray.length() < 5){
					listView_share.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					listView_share.setMode(PullToRefreshBase.Mode.BOTH);
				}
				adapter.notifyDataSetChanged();
			} else {
				pullFailed(flag);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			pullFailed(flag);
		}
	}

	public void clicks(View v) {
		switch (v.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private int dp2px(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions run one ahead of dataBeans indexes, so position 1 opens entry 0. The
		// goods id and type are passed as the proId and protype extras.
		startActivity(P10Detail.class,
				new String[] { "proId", "protype" },
				new Object[] { dataBeans.get(position-1).getGoodsid(), dataBeans.get(position-1).getGoodstype()});
	}
	
}
