/*
 * Shows the user's messages in a pull-to-refresh list that loads pages of Const.ROWS rows from the
 * server. The page field is shared between the refresh listener and initData: pulling down resets
 * it to 1 and replaces the rows, pulling up advances it and appends, and failed load-more calls
 * step it back. Every message received is reported as read through readMessage, one request per
 * message.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P05Adapter;

import java.util.ArrayList;
import java.util.List;

public class P05Message extends BaseActivity {
	@ViewInject(id = R.id.p05listsView)
	PullToRefreshListView list;
	private P05Adapter adapter;
	/**
	 * Rows shown in the list; the adapter gets this same list, and initData clears or appends to
	 * it.
	 */
	List<JSONObject> listData = new ArrayList<>();
	/**
	 * Next page to request, starting at 1.
	 */
	private int page=1;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p05_message);
		initTitle("我的消息");
		adapter = new P05Adapter(this, listData);
		list.setAdapter(adapter);
		// The first load shows the loading dialog and checks the network; pull-triggered loads
		// skip both.
		initData(true,false);
		// BOTH enables pull up for loading more; initData narrows this after each page.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		// Only the end-of-list indicator gets these labels.
		list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				initData(false,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, so a failed request has to undo it.
				page=page+1;
				initData(false,true);
			}
		});
	}

	/**
	 * showDialog gates both the network check and the loading dialog, so pull-triggered loads are
	 * sent even without a connection and end in onFailure. isLoadMore decides between replacing
	 * and appending rows.
	 */
	private void initData(boolean showDialog,final boolean isLoadMore) {
		if(showDialog){
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(P05Message.this,
						getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(P05Message.this);	
		}
		AjaxParams params = new AjaxParams();
		// The user id comes from AppSession, set by a successful login.
		params.put("userId", AppSession.USER_ID);
		params.put("page", page+"");
		params.put("rows", Const.ROWS+"");
		FinalHttp fh = new FinalHttp();
		fh.post(Const.MESSAGE_URL, params,
				new AjaxCallBack<String>(P05Message.this) {
					@Override
					public void onSuccess(String response) {
						DialogUtil.dismissLoading();
						JSONObject obj = JSON.parseObject(response);
						System.out.println(response);
						if (obj != null) {
							if (StringUtil.isYes(obj.getString("success"))) {
								JSONArray messageList = obj
										.getJSONArray("rows");
								// Clearing happens only after a successful response, so a failed
								// refresh keeps the old rows.
								if(!isLoadMore){
									P05Message.this.listData.clear();
								}
								if (messageList != null
										&& messageList.size() > 0) {
									for (int i = 0; i < messageList.size(); i++) {
										JSONObject message = messageList.getJSONObject(i);
										listData.add(message);
										// Each message fires its own read request as it is added,
										// so a page of n messages makes n extra calls.
										readMessage(message.getString("id"), message.getString("messageType"));
									}
								}
								adapter.setData(listData);
								list.onRefreshComplete();
								// A full page means more may follow and pull up stays on; a
								// shorter page, or a null list, leaves only PULL_FROM_START.
								// Example: with a page size of 10, 10 rows keep BOTH and 7 rows
								// turn loading more off.
								if(messageList!=null&&messageList.size()>=Const.ROWS){
									list.setMode(PullToRefreshBase.Mode.BOTH);
								}else{
									list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								DialogUtil.showToast(P05Message.this,
										obj.getString("message"));
								list.onRefreshComplete();
								// Rejected or unparseable responses undo the page step just like a
								// failed request.
								if(isLoadMore){page=page-1;}
							}
						} else {
							DialogUtil.showToast(P05Message.this,
									getString(R.string.common_jsonnull_message));
							list.onRefreshComplete();
							if(isLoadMore){page=page-1;}
						}
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						DialogUtil.dismissLoading();
						DialogUtil.showToast(P05Message.this,
								getString(R.string.common_jsonnull_message));
						list.onRefreshComplete();
						// 上拉加载失败时退回页码，下次上拉重新请求同一页
						if(isLoadMore){page=page-1;}
					}
				});

	}
	/**
	 * 消息已读
	 */
	private void readMessage(String id,String type){
		// Marks one message as read by id and type; success is silent, and only a rejection or a
		// bad response shows a toast.
		DialogUtil.showLoading(P05Message.this);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("messageType", type);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.READ_MESSAGE_URL, params, new AjaxCallBack<String>(P05Message.this) {
			@Override
			public void onSuccess(String response) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(response);
				if (obj != null) {
					if (!StringUtil.isYes(obj.getString("success"))) {
						DialogUtil.showToast(P05Message.this, obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P05Message.this, getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P05Message.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}
}
