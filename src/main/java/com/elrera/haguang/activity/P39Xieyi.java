/*
 * Loads the user agreement text from the server and shows it in one text view. initData runs once
 * from onCreate: it stops with a toast when offline, otherwise shows a loading dialog, posts the
 * user_protocol_webview key and fills the view from the reply's content field.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

/**
 * 用户协议
 */
public class P39Xieyi extends BaseActivity {
	@ViewInject(id = R.id.p39_content)
	TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p39_xieyi);
		initTitle("用户协议");
		initData();
	}
	
	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {			
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("key", "user_protocol_webview");
		fh.post(Const.XIEYI_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				// Doubled backslashes in the reply are collapsed to single ones before parsing.
				// The text is shown only when the success field passes StringUtil.isYes; otherwise
				// the server's message is toasted.
				JSONObject obj = JSON.parseObject(t.replace("\\\\", "\\"));
				System.out.println(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						content.setText(obj.getString("content"));
					} else {
						DialogUtil.showToast(P39Xieyi.this, obj.getString("message"));
					}					
				} else {
					DialogUtil.showToast(P39Xieyi.this, getString(R.string.common_jsonnull_message));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Both callbacks dismiss the loading dialog opened before the post, so it never
				// stays on screen.
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P39Xieyi.this, getString(R.string.common_jsonnull_message));
			}
		});
	}
}
