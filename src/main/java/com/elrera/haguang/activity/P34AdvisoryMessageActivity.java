package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P34Adapter;
import com.elrera.haguang.bean.P34Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P34AdvisoryMessageActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;

	private P34Adapter adapter;
	private List<P34Bean> dataBeans;
	@ViewInject(id = R.id.list)
	PullToRefreshListView list;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p34_advisory_message);
		this.textView_title.setText("咨询回复");

		dataBeans = new ArrayList<P34Bean>();
		adapter = new P34Adapter(dataBeans, this);

		list.setAdapter(adapter);
		// Set a listener to be invoked when the list should be refreshed.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));

		// Pulling down resets to page 1 and replaces the list; pulling up moves to the next page
		// and appends it.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getInitData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request and lowered again when the request
				// fails or returns nothing.
				page++;
				getInitData(true);
			}

		});

		// The first load uses page 1 and appends to the empty list, so it has the same effect as a
		// refresh.
		getInitData(true);

	}

	/**
	 * Shows the loading dialog and posts the current page to the questions endpoint, five rows per
	 * page. The flag is passed on to parseJson: true appends the page to the list, false replaces
	 * it. Without a network only a toast is shown, no request is made and the pull ends.
	 */
	private void getInitData(final Boolean flag) {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			pullFailed(flag);
		} else {
			DialogUtil.showLoading(P34AdvisoryMessageActivity.this);
			AjaxParams params = new AjaxParams();
			params.put("userId", AppSession.USER_ID);
			params.put("page", String.valueOf(page));
			// Must match the size threshold of 5 in parseJson, which decides whether pulling up
			// stays enabled.
			params.put("rows", "5");

			FinalHttp fh = new FinalHttp();
			fh.post(InterfaceConfig.getQuestions(), params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					DialogUtil.dismissLoading();
					parseJson(t, flag);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					pullFailed(flag);
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				protected Result parseResult(String str) {
					return super.parseResult(str);
				}
			});
		}

	}

	/**
	 * A pull that brought no page back: an appending load gives its page number back, so the next
	 * pull-up asks for the same page, and the list leaves its refreshing state.
	 */
	private void pullFailed(Boolean flag) {
		if (flag) {
			page--;
		}
		list.onRefreshComplete();
	}

	/**
	 * 处理返回的数据
	 */
	private void parseJson(final String reString, Boolean flag) {
		// Any row missing one of the read keys throws JSONException, and the rows before it remain
		// added. When "success" is not "yes", the list is not changed; either way the pull ends.
		try {
			JSONObject jsonObject = new JSONObject(reString);
			if (jsonObject.getString("success").equals("yes")) {
				// Clears only on a pull-down refresh, so the refreshed first page does not
				// duplicate earlier rows.
				if (!flag) {
					dataBeans.clear();
				}
				JSONArray rowsArray = jsonObject.getJSONArray("rows");
				if (flag && rowsArray.length() == 0) {
					page--;
				}
				for (int i = 0; i < rowsArray.length(); i++) {
					JSONObject object = rowsArray.getJSONObject(i);
					P34Bean bean = new P34Bean();
					bean.setId(object.getString("id"));
					bean.setName(object.getString("goodsname"));
					bean.setPrice(object.getString("price"));
					bean.setAnswer(object.getString("answer"));
					bean.setQuestion(object.getString("question"));
					bean.setAnswerTime(object.getString("answertime"));
					bean.setCreateTime(object.getString("formatcreatetime"));
					bean.setUrl(object.getString("url"));
					dataBeans.add(bean);
				}
				adapter.setData(dataBeans);
				list.onRefreshComplete();
				// The check uses the total list size, not the size of this page. For example,
				// pages of 5 and then 2 rows give 7, so pulling up stays enabled even though the
				// last page was short.
				if (dataBeans != null && dataBeans.size() >= 5) {
					list.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();

			} else {
				pullFailed(flag);
			}

		} catch (JSONException e) {
			DialogUtil.showErrMsg(this, "咨询回复异常", e.getMessage());
			pullFailed(flag);
		}
	}

	public void clickToBack(View view) {
		finish();
	}

	@ViewInject(id = R.id.iv_left_layout, click = "clickToBack")
	LinearLayout imageView_toback;

}
