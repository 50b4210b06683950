/*
 * A feedback form that sends the typed text to the add-reply endpoint. On creation, a user with an
 * empty id is sent to the login screen, which opens on top of this form. A successful reply closes
 * the form, and a failed request shows a toast.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class P36FeedbackActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;
	@ViewInject(id = R.id.textView_content)
	EditText textView_content;
	@ViewInject(click = "clicks", id = R.id.button_commit)
	Button button_commit;
	@ViewInject(click = "clicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p36_feedback);
		this.textView_title.setText("意见反馈");
		// Only an exactly empty id triggers login here, with no trimming, and the form itself
		// stays open underneath.
		if ("".equals(AppSession.USER_ID)) {
			this.startActivity(LoginActivity.class, new String[] { "from" },
					new Object[] { true });
		}
	}

	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.iv_left_layout: // 返回
			finish();
			break;
		case R.id.button_commit: // 提交
			// An empty field sends nothing. Text of only spaces is longer than zero, so it is
			// still sent.
			if (textView_content.getText().toString().length() > 0) {
				commit();
			}
			break;
		}
	}

	private void commit() {
		AjaxParams params = new AjaxParams();
		params.put("askuserid", AppSession.USER_ID);
		params.put("reply", textView_content.getText().toString());
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getAddReply(), params, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					// If "success" holds any other value, no toast is shown and the form stays
					// open. A missing key or body that is not JSON ends in the catch, which only
					// prints the stack trace.
					if (obj.getString("success").equals("yes")) {
						Toast.makeText(P36FeedbackActivity.this.getApplicationContext(), "意见反馈成功！",
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(P36FeedbackActivity.this.getApplicationContext(), "意见反馈失败！",
						Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				// The failure toast is also shown from parseResult, before the base parsing runs.
				Toast.makeText(P36FeedbackActivity.this.getApplicationContext(), "意见反馈失败！",
						Toast.LENGTH_LONG).show();
				return super.parseResult(str);
			}

		});
	}
}
