/*
 * Lists the user's shared goods (user id from AppSession) in a pull-to-refresh list, fetched five
 * rows per page by POST to the share-list endpoint. onCreate sets up the list and requests page 1.
 * Pulls call getInitData: false replaces the list and true appends to it. A successful reply goes
 * to parseJson, which fills dataBeans and sets the refresh mode, while failures reach pullFailed.
 * The page counter and dataBeans are shared across these callbacks and the adapter, and tapping a
 * row opens P10Detail.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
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
import com.elrera.haguang.adapter.P27Adapter;
import com.elrera.haguang.bean.P27Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P27MyShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(click = "clicks",id = R.id.iv_left_layout)LinearLayout imageView_toback;
	@ViewInject(id = R.id.listView_share)PullToRefreshListView listView_share;
	@ViewInject(id = R.id.tv_title)TextView tv_title;
	
	/**
	 * Next page to request: a pull-down resets it to 1, a pull-up raises it before sending, and
	 * pullFailed lowers it when that pull-up yields nothing.
	 */
	private int page = 1;
	private P27Adapter adapter;
	private FinalBitmap fBitmap;
	/**
	 * This one list object backs the adapter; parseJson clears it or appends to it, and
	 * onItemClick reads it.
	 */
	private List<P27Bean> dataBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p27_my_share);
		
		fBitmap = FinalBitmap.create(this);
		dataBeans = new ArrayList<P27Bean>();
		tv_title.setText(getResources().getString(R.string.my_share));
		// Unlike the adapter in the collect screen, this adapter also receives the FinalBitmap
		// created above.
		adapter = new P27Adapter(this, dataBeans,fBitmap);
		listView_share.setAdapter(adapter);
		listView_share.setMode(PullToRefreshBase.Mode.BOTH);
		// With (false, true) only the end loading layout is selected, so these labels apply to the
		// pull-up footer alone.
		listView_share.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		listView_share.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		listView_share.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		listView_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getInitData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before sending, so after page 1 a pull-up asks for page=2.
				page++;
				getInitData(true);
			}
		});
		getInitData(false);
	}
	
	/**
	 * The flag travels unchanged to parseJson or pullFailed. The rows value of 5 has to agree with
	 * the "< 5" check that ends paging.
	 */
	private void getInitData(Boolean flag){
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("page", String.valueOf(page));
		params.put("rows", "5");
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getShareList(), params, new AjaxCallBack<Object>() {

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
	 * A tap on the back layout closes this screen; other ids do nothing.
	 */
	public void clicks(View v) {
		switch (v.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only responses whose success field is "yes" change the list. Any other reply, or a missing
	 * field, which throws and gets printed, keeps the data as it was and ends the pull.
	 */
	private void parseJson(String reString,Boolean flag){
		try {
			JSONObject jsonObject = new JSONObject(reString);
			if (jsonObject.getString("success").equals("yes")) {
				// The list is cleared only when the reply succeeds, so a failed pull-down keeps
				// the old rows on screen.
				if(!flag){
					dataBeans.clear();
				}
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				for(int i = 0; i < rowsArray.length(); i++){
					JSONObject object = rowsArray.getJSONObject(i);
					P27Bean bean = new P27Bean();
					bean.setId(object.getString("id"));
					bean.setGoodsid(object.getString("goodsid"));
					bean.setPrice(object.getString("price"));
					// A missing or non-numeric field in any row jumps to the catch; rows added
					// before it remain in dataBeans.
					bean.setBuyCount(object.getInt("buyCount"));
					bean.setName(object.getString("name"));
					bean.setUrl(object.getString("url"));
					bean.setScore(object.getString("score"));
					dataBeans.add(bean);
				}
				adapter.setData(dataBeans);
				listView_share.onRefreshComplete();
				// Fewer than five rows marks the last page and disables pull-up. For example, a
				// third page of 3 rows leaves only pull-down, which re-enables both once it
				// returns five rows.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Row positions are one ahead of dataBeans indexes, so position 1 maps to entry 0.
		startActivity(P10Detail.class,
				new String[] { "proId", "protype" },
				new Object[] { dataBeans.get(position-1).getGoodsid(), dataBeans.get(position-1).getGoodstype()});
	}
}
