/*
 * Downloads the city list on create and sorts it by each city's letter. It fills the name list and
 * the letter-to-position table that the adapter was built with, then refreshes the alpha list. A
 * tapped city row writes its name and id into AppSession and closes the screen.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.AlphaListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P06Adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市列表: hot cities in the header, then every city sorted by its letter. A choice sets
 * AppSession.CUR_PROVINCE (and CUR_PROVINCE_CODE) and closes the screen.
 */
public class P06CityList extends BaseActivity {

	@ViewInject(id = R.id.p06_alphaListView)
	AlphaListView alphaListView;
	private P06Adapter adapter;
	private List<JSONObject> cities = new ArrayList<JSONObject>();
	private List<String> names = new ArrayList<String>();
	/**
	 * Sliderbar asks for a section by the letter's char code ('#', 'A'..'Z'), so this is indexed
	 * by char code: the first list position of each letter, -1 where no city has it.
	 */
	private int[] positions = new int['Z' + 1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p06_city_list);
		initTitle("选择城市");
		Arrays.fill(positions, -1);
		// '#' maps to position 0, the header row, so the index bar's first entry scrolls to the
		// top.
		positions['#'] = 0;
		adapter = new P06Adapter(this, names, positions);
		alphaListView.setAdapter(adapter);
		alphaListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header; city rows are shifted by one.
				if (position > 0) {
					// A tap at position 3 reads cities.get(2), the third city in sorted order.
					JSONObject city = cities.get(position - 1);
					AppSession.CUR_PROVINCE = city.getString("name");
					AppSession.CUR_PROVINCE_CODE = city.getString("id");
					finish();
				}
			}
		});
		initData();
	}

	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.CITY_URL, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						setCities(obj.getJSONArray("rows"));
					} else {
						DialogUtil.showToast(P06CityList.this, obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P06CityList.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P06CityList.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}

	private void setCities(JSONArray rows) {
		// The lists are cleared and refilled in place rather than replaced, so the adapter keeps
		// the same objects it was given in onCreate.
		cities.clear();
		names.clear();
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				cities.add(rows.getJSONObject(i));
			}
		}
		// Collections.sort is stable, so cities with the same letter keep the server's order.
		Collections.sort(cities, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.getString("letter").compareTo(b.getString("letter"));
			}
		});
		Arrays.fill(positions, -1);
		positions['#'] = 0;
		for (int i = 0; i < cities.size(); i++) {
			JSONObject city = cities.get(i);
			names.add(city.getString("name"));
			// Only the first character of the letter counts, upper-cased so that 'a' and 'A' share
			// one slot.
			char letter = city.getString("letter").toUpperCase().charAt(0);
			if (letter <= 'Z' && positions[letter] == -1) {
				// Stores the first city of each letter, shifted by one for the header: sorted
				// letters A, A, B give positions['A'] = 1 and positions['B'] = 3. Characters above
				// 'Z' would fall outside the table and are skipped.
				positions[letter] = i + 1;
			}
		}
		alphaListView.notifyDataSetChanged();
	}
}
