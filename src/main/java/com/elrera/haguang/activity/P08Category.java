/*
 * Shows the category tab. On create it posts to the category URL and loads the returned rows into
 * the grid's adapter. The search button opens the product list with the typed keyword.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P08Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页 (tab 1): the category grid and the keyword search.
 */
public class P08Category extends MainPageBaseActivity {

	@ViewInject(id = R.id.p08_search_edit)
	EditText searchEdit;
	@ViewInject(click = "toSearch", id = R.id.p08_search_btn)
	Button searchBtn;
	@ViewInject(id = R.id.p08_gridView)
	GridView gridView;
	private P08Adapter adapter;
	/**
	 * Handed to P08Adapter in onCreate; the reply is written into this same list.
	 */
	private List<JSONObject> listData = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p08_category);
		initTitle("分类");
		closeLeft();
		adapter = new P08Adapter(this, listData);
		gridView.setAdapter(adapter);
		initData();
	}

	/**
	 * 搜索：打开商品列表
	 * 
	 * @param view
	 */
	public void toSearch(View view) {
		// The trimmed text is passed as the "proName" extra even when it is empty; the search
		// itself is left to P09Prolist.
		startActivity(P09Prolist.class, new String[] { "proName" },
				new Object[] { searchEdit.getText().toString().trim() });
	}

	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {
			// Without a network only a toast appears, and the grid stays empty.
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.CATEGORY_URL, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						// Old rows are cleared before the new ones are added, so a reload does not
						// duplicate them. A missing rows array leaves the grid empty.
						listData.clear();
						JSONArray rows = obj.getJSONArray("rows");
						if (rows != null) {
							for (int i = 0; i < rows.size(); i++) {
								listData.add(rows.getJSONObject(i));
							}
						}
						// The adapter reads listData, so it must be told that the list changed.
						adapter.notifyDataSetChanged();
					} else {
						DialogUtil.showToast(P08Category.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P08Category.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The loading dialog is closed on failure too, and then the generic empty-reply
				// message is shown.
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P08Category.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}
}
