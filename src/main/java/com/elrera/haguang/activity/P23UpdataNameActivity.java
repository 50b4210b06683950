/*
 * Lets the signed-in user change their nickname. The back control closes the screen, and the
 * submit button checks the entered length before posting the user id and the new nickname to the
 * server. The reply is read as JSON. Only a "success" value of "yes" shows the returned message
 * and closes the screen; any other reply leaves it open with no notice.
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

/**
 * @Description  修改昵称页
 */

public class P23UpdataNameActivity extends BaseActivity{
	@ViewInject(id=R.id.editText_name)EditText editText_name;
	@ViewInject(id=R.id.tv_title)TextView textView_title;
	/**
	 * Both this button and the back layout name clicks as their click handler, so clicks tells
	 * them apart by view id.
	 */
	@ViewInject(id=R.id.button_updata,click="clicks")Button button_updata;
	@ViewInject(id=R.id.iv_left_layout,click="clicks")LinearLayout imageView_toback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p23_updata_name);
		textView_title.setText("修改昵称");
	}

	public void clicks(View view){
		switch (view.getId()) {
		case R.id.iv_left_layout:
			this.finish();
			break;
		case R.id.button_updata:
			// Length is counted on the untrimmed text. A 51-character entry shows the limit alert,
			// 1 to 50 characters (spaces included) are sent, and an empty field falls to the last
			// branch.
			if(editText_name.getText().toString().length()>50){
				DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),  
						"昵称不能超过25个汉字！", new String[] {
						"OK" }, new View.OnClickListener[] {
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.alert_pro.dismiss();
							}
						} });
			}else if(editText_name.getText().toString().length()>0&&editText_name.getText().toString().length()<=50){
				updataName();
			}else{
				DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),  
						"请输入昵称！", new String[] {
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
	private void updataName(){
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("userId",AppSession.USER_ID);
		ajaxParams.put("nickName",editText_name.getText().toString());
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post(InterfaceConfig.getUpdataNickName(), ajaxParams,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				String reString=t.toString();
				try {
					JSONObject jsonObject=new JSONObject(reString);
					// getString throws JSONException when the reply lacks a "success" key. That
					// case and any non-JSON reply are only printed, so the screen stays open
					// without feedback.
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
				// Network or HTTP failures show a fixed message and keep the screen open, so the
				// user can submit again.
				Toast.makeText(getApplicationContext(), "昵称更新失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String content) {

				return super.parseResult(content);
			}
		});
	}
}
