/*
 * Lets the signed-in user change their bound phone number in two steps: request a verification
 * code for the entered number, then submit the number together with the code. The code button
 * validates the number, sends the code request and starts a background thread. That thread posts a
 * tick to the main-thread handler each second, and the handler relabels the button as a countdown
 * from 60. remainingTime is shared by that thread and the handler. Both network requests pass
 * through canGetVer, so an invalid number stops them with a toast. Update replies always show the
 * server message and close the screen only on "yes".
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.util.VerifyUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  修改手机页
 */

public class P24UpdataPhotoActivity extends BaseActivity {
	@ViewInject(id=R.id.tv_title)TextView textView_title;
	@ViewInject(id=R.id.editText_code)EditText editText_code;
	@ViewInject(id=R.id.editText_photo)EditText editText_photo;
	@ViewInject(id=R.id.button_updata,click="clicks")Button button_updata;
	@ViewInject(id=R.id.iv_left_layout,click="clicks")LinearLayout imageView_toback;
	/**
	 * Its click listener is set in onCreate rather than through the injection, so clicks never
	 * receives it.
	 */
	@ViewInject(id=R.id.button_code)Button button_code;
	// 验证时间
		private int remainingTime = 60;
		// 定时器
		private Thread countDownThread;
		// 定时器开关
		private boolean flagtime = true;
	class ViewHolder {
		ImageView imageView_src;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p24_updata_photo);
		textView_title.setText("修改手机");
		button_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is checked here before the button is disabled, so an invalid number
				// leaves the button usable. sentMsg checks it again through canGetVer.
				if (!VerifyUtil.isMobileNO(editText_photo.getText().toString())) {
					DialogUtil.AlertMsg(P24UpdataPhotoActivity.this, getResources()
							.getString(R.string.app_name),  
							"手机号码不正确，请重新输入！", new String[] {
							"OK" }, new View.OnClickListener[] {
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.alert_pro.dismiss();
								}
							} });
				}else{
					// 立即禁用，倒计时第一秒内再点不会重复发送
					button_code.setClickable(false);
					sentMsg();
					// The countdown starts at once and does not wait for the code request's reply,
					// so a failed send still locks the button for the countdown.
					startCountDownThread();
				}
			}
		});
		editText_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText_photo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the field near 11 characters by replacing the text with what
				// StringUtil.setText returns for 11. setText fires this watcher again, and the
				// watcher acts only while the length is above 11.
				if(editText_photo.getText().toString().length()>11){
					editText_photo.setText(StringUtil.setText(editText_photo.getText().toString(), 11));
				}
			}
		});
		//图标设置
				Drawable drawable = getResources().getDrawable(R.drawable.updata_phone);  
				    /// 这一步必须要做,否则不会显示.  
				    drawable.setBounds(0, 0, Float.valueOf(getResources().getDimension(R.dimen.dim38)).intValue(),Float.valueOf(getResources().getDimension(R.dimen.dim60)).intValue());  
				    editText_photo.setCompoundDrawables(drawable, null, null, null);
				    drawable = getResources().getDrawable(R.drawable.updata_code);  
				    // The code field's icon gets the same dim38 by dim60 bounds as the phone icon,
				    // so both icons are drawn at the same size.
				    drawable.setBounds(0, 0, Float.valueOf(getResources().getDimension(R.dimen.dim38)).intValue(),Float.valueOf(getResources().getDimension(R.dimen.dim60)).intValue());  
				    editText_code.setCompoundDrawables(drawable, null, null, null);
	}
	public void clicks(View view){
		switch (view.getId()) {
		case R.id.iv_left_layout:
			this.finish();
			break;
		case R.id.button_updata:
			// 验证码由服务器在修改时核对，这里只要求已填写
			if(!StringUtil.isEmpty(editText_code.getText().toString())){
				updataPhoto();
			}else{
				DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name),  
						"验证码不正确，请重新输入！", new String[] {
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
	private void updataPhoto(){
		// The number is validated again at submit, so a number edited after the code was requested
		// is still checked. An invalid number only shows a toast, and nothing is posted.
		if(canGetVer()){
			AjaxParams ajaxParams=new AjaxParams();
			ajaxParams.put("userId",AppSession.USER_ID);
			ajaxParams.put("phoneormail",editText_photo.getText().toString());
			ajaxParams.put("verifyNum",editText_code.getText().toString());
			FinalHttp finalHttp=new FinalHttp();
			finalHttp.post(InterfaceConfig.getUpdataPhoto(), ajaxParams,new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					String reString=t.toString();
					try {
						JSONObject jsonObject=new JSONObject(reString);
						// Any reply other than "yes" also shows the server's message, so a
						// rejected code is reported while the screen stays open.
						if(jsonObject.getString("success").equals("yes")){
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(getApplicationContext(), "手机号码更新失败！", Toast.LENGTH_LONG).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				protected Result parseResult(String content) {

					return super.parseResult(content);
				}
			});
		}
	}
	private void sentMsg() {
	if (canGetVer()) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("phoneormail",editText_photo.getText().toString());
		ajaxParams.put("userId",AppSession.USER_ID);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(InterfaceConfig.getMsg(), ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A successful HTTP reply still goes through parseReString, which reports a send
				// failure when the JSON says so.
				parseReString(t.toString());
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(getApplicationContext(), "验证码发送失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String content) {

				return super.parseResult(content);
			}
		});
	}
}
	private void parseReString(String reString) {
		JSONObject jsonObject = null;
		try {
			// A reply that is not JSON or lacks the "success" key is only printed, so no toast
			// appears.
			jsonObject = new JSONObject(reString);
			// 验证码只发到手机，不返回客户端
			if (!jsonObject.getString("success").equals("yes")) {
				Toast.makeText(getApplicationContext(), "验证码发送失败！", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // process incoming messages
			switch (msg.what) {
			case 1:
				// Each tick with time left lowers the count and relabels the button; starting from
				// 60, the first tick shows 59秒后重发. A tick that arrives with the count at zero, or
				// with flagtime false, sets the label to 重发验证码, re-enables the button and restores
				// 60.
				if (remainingTime > 0 && flagtime) {
					remainingTime--;
					button_code
							.setClickable(false);
					button_code.setText(remainingTime + "秒后重发");
					button_code.setClickable(false);
				} else {
					flagtime = true;
					button_code.setClickable(true);
					button_code.setText("重发验证码");
					button_code.setClickable(true);
					remainingTime = 60;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void startCountDownThread() {
		countDownThread = new Thread() {
			public void run() {
				// The loop reads remainingTime, which only the handler lowers. It keeps posting
				// one tick per second until the handler has counted down to zero.
				while (remainingTime > 0) {
					try {
						Thread.sleep(1000);
						Message message = new Message();
						// 1 is the only what value the handler acts on.
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
					}
				}
			}
		};
		countDownThread.start();
	}
	private boolean canGetVer() {
		boolean can = false;

		String phone = editText_photo.getText().toString();

		if (StringUtil.isEmpty(phone)) {

			DialogUtil.showToast(P24UpdataPhotoActivity.this, "请输手机号码");
		} else if (!VerifyUtil.isMobileNO(phone)) {
			DialogUtil.showToast(P24UpdataPhotoActivity.this, "手机号码格式错误");
		} else{
			can = true;
		}

		return can;
	}
}
