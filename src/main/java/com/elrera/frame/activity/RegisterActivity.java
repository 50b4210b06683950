/*
 * Registers an account identified by a phone number or email. The user requests a verification
 * code, fills in the code and two passwords, ticks the agreement box and submits. getVer and
 * doRegister each run a validator first (canGetVer or canRegister), which copies the EditText text
 * into the username, password and ver fields that the request then sends. A successful code
 * request starts a 30-second TimeCount that keeps the resend button unclickable until it finishes.
 * A successful registration or QQ/Sina login writes the returned user data into static AppSession
 * fields and leaves this screen.
 */
package com.elrera.frame.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elrera.frame.util.VerifyUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.MainActivity;
import com.elrera.haguang.activity.P39Xieyi;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.Map;

public class RegisterActivity extends BaseActivity {

	/**
	 * Fields with a click attribute route taps to the method of that name taking a View, so
	 * renaming a method means editing its annotation too.
	 */
	@ViewInject(id = R.id.register_et_userName)
	EditText etUserName;
	@ViewInject(id = R.id.register_et_password)
	EditText etPassword1;
	@ViewInject(id = R.id.register_et_password2)
	EditText etPassword2;
	@ViewInject(id = R.id.register_et_verify)
	EditText etVer;
	@ViewInject(id = R.id.checkBox)
	CheckBox acceptCheck;
	@ViewInject(click = "getVer", id = R.id.getVer)
	Button getVerBtn;
	@ViewInject(click = "toXieyi", id = R.id.regist_xieyi)
	TextView xieyi;
	@ViewInject(click = "doCheck", id = R.id.regist_check_txt)
	TextView checkTxt;
	@ViewInject(click = "doRegister", id = R.id.register_btn_submit)
	Button registerBtn;
	/**
	 * These are snapshots of the form, refreshed by the validators just before each request;
	 * username is shared by the code request and the registration.
	 */
	private String username;
	private String password;
	private String password2;
	private String ver;
	/**
	 * The timer is created in onCreate, started only after the server confirms a code was sent,
	 * and cancelled in onDestroy.
	 */
	private	TimeCount time;
	/**
	 * The social service is obtained in onCreate and used by qqLogin and weiboLogin for
	 * authorization and profile lookup.
	 */
	private UMSocialService mController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_register_activity);
		// The listener passed here does nothing but finish the activity.
		this.initWithRight("注册", "", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This gives a 30000 ms total with 1000 ms ticks; onTick shows whole seconds truncated,
		// e.g. 29500 ms left shows 29.
		time = new TimeCount(30000, 1000);//构造CountDownTimer对象
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler  = new UMQQSsoHandler(RegisterActivity.this, getResources().getString(R.string.QQ_appid), getResources().getString(R.string.QQ_appkey));
		qqSsoHandler.addToSocialSDK();
    	mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	public void getVer(View v) {
		// canGetVer must run first because it sets the username field sent as phoneormail.
		if (canGetVer()) {
			if(!HttpUtil.isNetworkConnected(this)){
				DialogUtil.showToast(RegisterActivity.this, getString(R.string.common_internet_message));
			}else{
				AjaxParams params = new AjaxParams();
				params.put("phoneormail", username);
				FinalHttp http = new FinalHttp();
				http.post(Const.SENDMSG_URL, params, new AjaxCallBack<String>(RegisterActivity.this) {
					@Override
					public void onSuccess(String result) {
						DialogUtil.dismissLoading();
						// A null parse result falls to the generic JSON error alert.
						JSONObject obj = JSON.parseObject(result);
						if(obj!=null){
							// The countdown starts only when the success flag passes
							// StringUtil.isYes, but the server message is shown in an alert in
							// both outcomes.
							if(StringUtil.isYes(obj.getString("success"))){
								DialogUtil.showToast(RegisterActivity.this, "验证码已发送");
								time.start();
							}
							DialogUtil.AlertMsg(RegisterActivity.this, getResources().getString(R.string.app_name), obj.getString("message"), new String[] { "OK" },
									new OnClickListener[] { new OnClickListener() {
										@Override
										public void onClick(View v) {
											DialogUtil.alert_pro.dismiss();
										}
									} });
						}else{
							DialogUtil.AlertMsg(RegisterActivity.this, getResources().getString(R.string.app_name), getString(R.string.common_jsonnull_message),
									new String[] { "OK" }, new OnClickListener[] { new OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.alert_pro.dismiss();
								}
							} });
						}
						
					}

					@Override
					public void onFailure(Throwable error, int errorNo, String strMsg) {
						// A transport failure shows the same generic message as an unparseable
						// response.
						DialogUtil.dismissLoading();
						DialogUtil.AlertMsg(RegisterActivity.this, getResources().getString(R.string.app_name), getString(R.string.common_jsonnull_message),
								new String[] { "OK" }, new OnClickListener[] { new OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.alert_pro.dismiss();
							}
						} });

					}
				});
			}
		}
	}

	public void doRegister(View v) {
		// canRegister refreshes all four form fields; then the loading indicator is shown before
		// the post and dismissed in both callbacks.
		if(canRegister()){
			if(!HttpUtil.isNetworkConnected(this)){
				DialogUtil.showToast(RegisterActivity.this, getString(R.string.common_internet_message));
			}else{
			DialogUtil.showLoading(RegisterActivity.this);
			AjaxParams params = new AjaxParams();
			params.put("username", username);
			params.put("password", password);
			// cid carries the client id constant along with the credentials and the typed code.
			params.put("cid", Const.CLient_ID);
			params.put("verifyNum", ver);
			FinalHttp http = new FinalHttp();
			http.post(Const.REGISTER_URL, params, new AjaxCallBack<String>(RegisterActivity.this) {
				@Override
				public void onSuccess(String result) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(result);
					System.out.println(result);
					if(obj!=null){
						if(StringUtil.isYes(obj.getString("success"))){
							// The session is filled from the response keys userId, type and url
							// before the dialog appears. Confirming the dialog opens MainActivity
							// and finishes this screen.
							AppSession.USER_ID=obj.getString("userId");
							AppSession.USER_TYPE=obj.getString("type");
							AppSession.USER_IMAGEURL=obj.getString("url");
							DialogUtil.alertShow(RegisterActivity.this, null, "恭喜注册成功", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(MainActivity.class);
									finish();
									
								}
							});
						}else{
							// On a refused registration the form stays open and only the server
							// message is toasted.
							DialogUtil.showToast(RegisterActivity.this,obj.getString("message"));
						}
					}else{
						DialogUtil.showToast(RegisterActivity.this,getString(R.string.common_jsonnull_message));
					}

				}

				@Override
				public void onFailure(Throwable error, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(RegisterActivity.this,getString(R.string.common_jsonnull_message));

				}
			});
			}
		}
	}

	/**
	 * The checks run in a fixed order and alert only the first rule that fails: empty account,
	 * empty code, empty password, empty confirmation, account neither mobile nor email, passwords
	 * differ, agreement unticked. It returns true only when every rule passes. Example: account
	 * "abc" with all other fields filled fails the format rule and returns false without comparing
	 * passwords.
	 */
	private boolean canRegister() {
		boolean valid = false;
		username = etUserName.getText().toString();
		password = etPassword1.getText().toString();
		password2 = etPassword2.getText().toString();
		ver = etVer.getText().toString();
		if (StringUtil.isEmpty(username)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入手机号", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if(StringUtil.isEmpty(ver)){
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入验证码", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		}else if(StringUtil.isEmpty(password)){
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入密码", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		}else if(StringUtil.isEmpty(password2)){
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入确认密码", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		}else if (!(VerifyUtil.isMobileNO(username))&&!(VerifyUtil.isValidEmail(username))) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "手机号格式错误", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if (!password.equals(password2)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "两次密码输入不一致", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		}else if(!acceptCheck.isChecked()){
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请阅读并勾选用户协议", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else {
			valid = true;
		}
		return valid;

	}
	/**
	 * This is the subset of canRegister needed to request a code: a non-empty account in mobile or
	 * email format. It stores the account in username as a side effect.
	 */
	private boolean canGetVer() {
		boolean valid = false;
		username = etUserName.getText().toString();
		if (StringUtil.isEmpty(username)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入手机号", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if (!(VerifyUtil.isMobileNO(username))&&!(VerifyUtil.isValidEmail(username))) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "手机号格式错误", new String[] { "OK" },
					new OnClickListener[] { new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else {
			valid = true;
		}
		return valid;

	}

	@Override
	public void onDestroy() {
		// The timer is cancelled so that no tick or finish callback touches the button after the
		// activity is destroyed.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * onTick keeps the button unclickable and shows the remaining seconds. onFinish restores the
	 * resend label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			getVerBtn.setText("重新发送");
			getVerBtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			getVerBtn.setClickable(false);
			getVerBtn.setText(millisUntilFinished /1000+"");
		}
	}
	/**
	 * Opens P39Xieyi when the agreement text is tapped.
	 */
	public void toXieyi(View v){
		startActivity(P39Xieyi.class);
	}
	
	/**
	 * QQ login runs in two steps: OAuth verification, then a platform profile request. The loading
	 * indicator shown here is dismissed on error, on cancel or when the profile request completes.
	 * openid comes from the authorization Bundle, while the screen name and avatar come from the
	 * profile map.
	 */
	public void qqLogin(View v){
		DialogUtil.showLoading(this);
		mController.doOauthVerify(RegisterActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				DialogUtil.dismissLoading();
				Toast.makeText(RegisterActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
				mController.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.QQ,
						new UMDataListener() {
							@Override
							public void onStart() {
								Toast.makeText(RegisterActivity.this, "获取平台数据开始...",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(int status,
									Map<String, Object> info) {
								DialogUtil.dismissLoading();
								// Only status 200 with a map proceeds to afterLogin with type "3";
								// any other status is only logged.
								if (status == 200 && info != null) {
									String openid = (String) value.get("openid");
									afterLogin("3",info.get("screen_name").toString(),openid,info.get("profile_image_url").toString());
								} else {
									Log.d("TestData", "发生错误：" + status);
								}
							}
						});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				DialogUtil.dismissLoading();
				Toast.makeText(RegisterActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Sina login follows the same two steps as qqLogin, but takes the uid from the profile map and
	 * passes type "4".
	 */
	public void weiboLogin(View v){
		DialogUtil.showLoading(this);
		mController.doOauthVerify(RegisterActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				DialogUtil.dismissLoading();
				Toast.makeText(RegisterActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
					mController.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.SINA,
							new UMDataListener() {
								@Override
								public void onStart() {
									Toast.makeText(RegisterActivity.this, "获取平台数据开始...",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(int status,
										Map<String, Object> info) {
									DialogUtil.dismissLoading();
									if (status == 200 && info != null) {
										DialogUtil.dismissLoading();
										afterLogin("4",info.get("screen_name").toString(),info.get("uid").toString(),info.get("profile_image_url").toString());
									} else {
										Log.d("TestData", "发生错误：" + status);
									}
								}
							});
					
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				DialogUtil.dismissLoading();
				Toast.makeText(RegisterActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Posts the third-party name, uid and login type to LOGIN_OTHER_URL. url is final because the
	 * anonymous callback reads it.
	 */
	private void afterLogin(String type,String username,String uid,final String url) {
		if(!HttpUtil.isNetworkConnected(RegisterActivity.this)){
			DialogUtil.showToast(RegisterActivity.this, getString(R.string.common_internet_message));
		}else{
			DialogUtil.showLoading(RegisterActivity.this);
			AjaxParams params = new AjaxParams();
			params.put("username", username);
			params.put("uid", uid);
			params.put("loginIdType", type);
			FinalHttp http = new FinalHttp();
			http.post(Const.LOGIN_OTHER_URL, params, new AjaxCallBack<String>(RegisterActivity.this) {
				@Override
				public void onSuccess(String result) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(result);
					if(obj!=null){
						// On success it stores userId, the type value "3" and the avatar url, then
						// finishes. The server message is toasted in both outcomes.
						if(StringUtil.isYes(obj.getString("success"))){//保存登陆用户信息
							AppSession.USER_ID=obj.getString("userId");
							AppSession.USER_TYPE="3";
							AppSession.USER_IMAGEURL=url;
							finish();
						}
						DialogUtil.showToast(RegisterActivity.this,obj.getString("message"));
					}else{
						DialogUtil.showToast(RegisterActivity.this,getString(R.string.common_jsonnull_message));
					}

				}

				@Override
				public void onFailure(Throwable error, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(RegisterActivity.this,getString(R.string.common_jsonnull_message));

				}
			});
		}
	}
	/**
	 * Tapping the label text toggles the agreement box, so the text acts as part of the checkbox.
	 */
	public void doCheck(View v){
		acceptCheck.setChecked(!acceptCheck.isChecked());
	}
}
