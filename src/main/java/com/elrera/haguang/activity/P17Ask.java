/*
 * Collects a free-text question about a product and posts it with the logged-in user's id.
 * doSubmit first rejects empty input, then checks the network, then posts the question with the
 * product id and type from the intent. On success it shows a toast and closes the screen. On any
 * failure it keeps the typed text so the user can resubmit.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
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
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

public class P17Ask extends BaseActivity {
	@ViewInject(id=R.id.p17_edit) EditText et;
	/**
	 * The click attribute names doSubmit as a string, so the method name and the annotation must
	 * change together.
	 */
	@ViewInject(id=R.id.p17_submit,click="doSubmit") Button submit;
	private String proId,proType;

	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p17_ask);

		initTitle("咨询");

		// Sent unchanged as productid and goodstype in doSubmit.
		proId = getIntent().getStringExtra("proId");
		proType = getIntent().getStringExtra("proType");
	}

	public void doSubmit(View view){
		String ask = et.getText().toString();
		// Checked before the network test, so an empty question never starts a request.
		if(StringUtil.isEmpty(ask)){
			DialogUtil.showToast(P17Ask.this, "请您输入咨询内容");
			return;
		}

		if (!HttpUtil.isNetworkConnected(P17Ask.this)) {
			DialogUtil.showToast(P17Ask.this,
					P17Ask.this.getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(P17Ask.this);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The asker is taken from the session, not from this screen's intent.
		params.put("askuserid", AppSession.USER_ID);
		params.put("productid", proId);
		params.put("question", ask);
		params.put("goodstype", proType);

        fh.post(Const.ADDQUESTION_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				System.out.println(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						DialogUtil.showToast(P17Ask.this, "提交成功");
						// The screen closes only after the server confirms success. Error replies
						// leave the input in place.
						finish();
					} else {
						DialogUtil.showToast(P17Ask.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P17Ask.this,  P17Ask.this.getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P17Ask.this,
						P17Ask.this.getString(R.string.common_jsonnull_message));
			}
		});
	}
}
