/*
 * Shows help text. When the "title" extra is missing or blank, it shows a local string resource
 * under the title "帮助". Otherwise it shows the given title and posts key user_protocol_webview to
 * a remote endpoint. The remote reply fills the content view when "success" passes
 * StringUtil.isYes, and otherwise its "message" is shown as a toast. The loading dialog is
 * dismissed in onSuccess, onFailure and parseResult.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

public class P37helpActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;
	@ViewInject(id = R.id.textView_content)
	TextView textView_content;

	@ViewInject(id = R.id.iv_left_layout,click="clicks")
    LinearLayout imageView_toback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p36_help);
		// A title made only of spaces also counts as blank, so it takes the local path and no
		// request is sent.
		if (this.getIntent().getStringExtra("title") == null
				|| this.getIntent().getStringExtra("title").trim().equals("")) {
			this.textView_title.setText("帮助");
			// The five leading spaces act as a first-line indent for the local help text.
			textView_content.setText("     " + getResources().getString(R.string.help));
		} else {
			this.textView_title.setText(this.getIntent().getStringExtra("title"));
			initView();
		}
	}
	
	
	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;
		}
	}
	

	private void initView() {

		DialogUtil.showLoading(P37helpActivity.this);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("key", "user_protocol_webview");
		fh.post(Const.XIEYI_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {

				// Each pair of backslashes becomes one before parsing. For example, the raw text
				// \\n becomes \n, which the JSON parser then reads as a newline.
				JSONObject obj = JSON.parseObject(t.replace("\\\\", "\\"));
				System.out.println(t);
				// A null parse result skips both branches, leaving the content unchanged and only
				// dismissing the dialog.
				if (obj != null) {

					if (StringUtil.isYes(obj.getString("success"))) {

						textView_content.setText(obj.getString("content"));

					} else {
						DialogUtil.showToast(P37helpActivity.this, obj.getString("message"));
					}
				}

				super.onSuccess(t);
				// The dialog is dismissed only after the base onSuccess has run.
				DialogUtil.dismissLoading();
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				Toast.makeText(P37helpActivity.this.getApplicationContext(), "帮助信息获取失败！",
						Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				DialogUtil.dismissLoading();
				Toast.makeText(P37helpActivity.this.getApplicationContext(), "帮助信息获取失败！",
						Toast.LENGTH_LONG).show();
				return super.parseResult(str);
			}

		});
	}
}
