/*
 * Lets the signed-in user change their email address. The submit button requires a non-blank entry
 * containing both "@" and ".". It then posts the user id and the entered text under the
 * phoneormail key to the same endpoint the phone screen uses, with no verification code. Only a
 * JSON reply whose "success" is "yes" shows the server message and closes the screen.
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
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class P25UpdataEmailActivity extends BaseActivity {

	@ViewInject(id=R.id.tv_title)TextView textView_title;
	/**
	 * This is the email input; clicks validates it and updataEmail sends it.
	 */
	@ViewInject(id=R.id.editText_photo)EditText editText_photo;
	@ViewInject(id=R.id.button_updata,click="clicks")Button button_updata;
	@ViewInject(id=R.id.iv_left_layout,click="clicks")LinearLayout imageView_toback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p25_updata_email);
		textView_title.setText("修改邮箱");
	}
	public void clicks(View view){
		switch (view.getId()) {
		case R.id.iv_left_layout:
			this.finish();
			break;
		case R.id.button_updata:
			// The blank check uses the trimmed text, so an entry of only spaces shows the
			// empty-field alert.
			if(!editText_photo.getText().toString().trim().equals("")&&editText_photo.getText().toString().trim()!=null){
				if(editText_photo.getText().toString().trim().contains("@")&&editText_photo.getText().toString().trim().contains(".")){
					updataEmail();
				}else{
					DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),  
							"邮箱格式不正确！请输入正确的邮箱", new String[] {
							"OK" }, new View.OnClickListener[] {
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.alert_pro.dismiss();
								}
							} });
				}
			}else{
				DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),  
						"邮箱不能够为空！", new String[] {
						"OK" }, new View.OnClickListener[] {
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.alert_pro.dismiss();
							}
						} });
			}
			break;
		default:
			break;
		}
	}
	private void updataEmail(){
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("userId",AppSession.USER_ID);
		// The untrimmed text is sent, so leading or trailing spaces reach the server as typed.
		ajaxParams.put("phoneormail",editText_photo.getText().toString());
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post(InterfaceConfig.getUpdataPhoto(), ajaxParams,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				String reString=t.toString();
				try {
					JSONObject jsonObject=new JSONObject(reString);
					// Any other "success" value, a missing key or a non-JSON body leaves the
					// screen open with no message; JSON errors are only printed.
					if(jsonObject.getString("success").equals("yes")){
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network or HTTP failures show a fixed message and keep the screen open.
				Toast.makeText(getApplicationContext(), "邮箱更新失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String content) {

				return super.parseResult(content);
			}
		});
	}
}
