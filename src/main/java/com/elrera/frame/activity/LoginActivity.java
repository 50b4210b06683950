/*
 * Signs a user in either by posting a phone number or email with a password to a login endpoint,
 * or by authorizing through QQ, WeChat or Weibo with the Umeng social SDK and then posting the
 * platform identity to a third-party login endpoint. Both paths store the returned user id, type
 * and image URL in AppSession's static fields, then finish this screen, starting MainActivity
 * first unless the "from" extra was true. onCreate registers the QQ and WeChat handlers and
 * creates mController, which the three third-party login methods all use. The remember checkbox
 * decides whether a successful password login saves or clears the credentials that onCreate reads
 * back to prefill the form.
 */
package com.elrera.frame.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.util.VerifyUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.MainActivity;
import com.elrera.haguang.activity.P03GetPassword;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

/**
 * Views are bound from the layout by ViewInject; where the annotation has a click value, it names
 * a method of this class that takes a View.
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(id = R.id.login_et_userName)
	EditText etUserName;
	@ViewInject(id = R.id.login_et_passWord)
	EditText etPassword;

	/**
	 * Restored from the "remember" preference in onCreate and read in doLogin's success branch to
	 * choose between saving and clearing the credentials.
	 */
	@ViewInject(id = R.id.login_cb_remember)
	CheckBox autoLogin;
	
	/**
	 * Points at doLogin, which validates the input with canLogin before any network call.
	 */
	@ViewInject(click = "doLogin", id = R.id.login_btn_submit)
	Button loginBtn;

	//取回密码
	@ViewInject(click = "toGetPassword", id = R.id.getPasswordText)
	TextView tv_getPassword;

	 @ViewInject(click = "qqLogin", id = R.id.qq_login)
	 ImageView qqImg;
	 @ViewInject(click = "weiboLogin", id = R.id.weibo_login)
	 ImageView weiboImg;
	 @ViewInject(click = "weixinLogin", id = R.id.weixin_login)
	 ImageView weixin_login;
	 /**
	  * Points at doCheck, so tapping this text flips the remember checkbox just as tapping the box
	  * would.
	  */
	 @ViewInject(click = "doCheck", id = R.id.checktxt)
	 TextView checktxt;

	/**
	 * Set only by canLogin; doLogin posts these values, and its success callback writes them to
	 * preferences.
	 */
	private String username, password;

	/**
	 * True when the launching intent set "from"; a successful login then only finishes, without
	 * starting MainActivity.
	 */
	private boolean isFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_login_activity);

		isFrom = getIntent().getBooleanExtra("from", false);
		// Declared final so the anonymous back-arrow listener below can read it.
		final Boolean toMain = getIntent().getBooleanExtra("toMain", false);
		
		//返回键
		iv_left = (LinearLayout) findViewById(R.id.iv_left_layout);
		// The back layout is checked for null, but tv_right and tv_title below are used without a
		// check, so the layout must contain those two views.
		if (iv_left != null) {
			iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With toMain true, MainActivity is started before this screen finishes;
					// otherwise the back arrow only finishes.
					if (toMain) {
						startActivity(MainActivity.class);
					}
					finish();
				}
			});
		}
		//注册按钮
		tv_right = (TextView) findViewById(R.id.iv_right);
		tv_right.setText("注册");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(RegisterActivity.class);
			}
		});
		//页面标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");

		// 初始化
		autoLogin.setChecked(PreferencesUtil.getBooleanPreferences(this, "remember", false));
		etUserName.setText(PreferencesUtil.getStringPreferences(this, "username"));
		etPassword.setText(PreferencesUtil.getStringPreferences(this, "password"));
		
		//添加QQ第三方登录
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,getResources().getString(R.string.QQ_appid), getResources().getString(R.string.QQ_appkey));  
		// Registers QQ with the app id and key from resources; qqLogin's doOauthVerify for QQ
		// depends on this having run.
		qqSsoHandler.addToSocialSDK(); 
		//添加微信第三方登录
        UMWXHandler wxHandler = new UMWXHandler(this,getResources().getString(R.string.wx_appid), getResources().getString(R.string.wx_appSecret));
        // Registers WeChat the same way; mController is assigned right after, using the
        // "com.umeng.login" descriptor.
        wxHandler.addToSocialSDK();
		//添加响应控制器
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	}

	@Override
	public void onBackPressed() {
		// Tests only whether the toMain key is present, not its value, so an intent carrying
		// toMain=false still opens MainActivity here, while the back arrow in onCreate would not.
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("toMain"))
			startActivity(MainActivity.class);
		finish();
	}
	
	
	/**
	 * Assigned in onCreate and shared by qqLogin, weixinLogin and weiboLogin.
	 */
	private UMSocialService mController;
	  
	//QQ第三方登录
	public void qqLogin(View view){
		// The loading dialog stays up through onStart and the authorization onComplete; it is
		// dismissed on error, on cancel, or when the platform info arrives.
		DialogUtil.showLoading(this);
		 
		  // Two steps: doOauthVerify authorizes and hands back a Bundle, then its onComplete calls
		  // getPlatformInfo to fetch the profile passed on to afterLogin.
		  mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
		            @Override
		            public void onStart(SHARE_MEDIA platform) {
		            	Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
		            }
		            @Override
		            public void onError(SocializeException e, SHARE_MEDIA platform) {
		            	 DialogUtil.dismissLoading();
		            	Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
		            }
		            @Override
		            public void onComplete(final Bundle value, SHARE_MEDIA platform) {
		            	Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
		                //获取相关授权信息
		                 mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
		                             @Override
		                             public void onStart() {
		                            	 Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
		                             }
		                         @Override
		                         public void onComplete(int status, Map<String, Object> info) {
		                             DialogUtil.dismissLoading();
		                             // A status other than 200, or null info, is only logged; the
		                             // dialog is already dismissed and no message is shown.
		                             if(status == 200 && info != null){
		                                 // The QQ openid is read from the authorization Bundle,
		                                 // not from info; value is final so the nested listener
		                                 // can reach it.
		                                 String openid = (String) value.get("openid");
		                                 // Sends loginIdType "3"; screen_name and
		                                 // profile_image_url must both be present, since toString
		                                 // on a missing entry throws NullPointerException.
		                                 afterLogin("3", info.get("screen_name").toString(), openid, info.get("profile_image_url").toString());
		                             }else{
		                            	 Log.d("TestData","发生错误："+status);
		                             }
		                         }
		                     });
		            }
		             @Override
		            public void onCancel(SHARE_MEDIA platform) {
		                 DialogUtil.dismissLoading();
		            	Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
		            }
		        });
	 }
	
	//微信第三方登录
	 public void weixinLogin(View view){
		 DialogUtil.showLoading(this);
		 // Sets a shared static flag in Const before WeChat authorization starts; nothing in this
		 // class resets it.
		 Const.weixinLoginFlag = true;
		 mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			//授权开始的回调
	            @Override
	            public void onStart(SHARE_MEDIA platform) {
	            	 Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
	            }
	            @Override
	            public void onError(SocializeException e, SHARE_MEDIA platform) {
	            	DialogUtil.dismissLoading();
	            	Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
	            }
	            @Override
	            public void onComplete(final Bundle value, SHARE_MEDIA platform) {
	            	 Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
	                //获取相关授权信息
	                 mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
	                     @Override
	                     public void onStart() {
	                    	 Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
	                     }
	                 @Override
	                 public void onComplete(int status, Map<String, Object> info) {
	                     DialogUtil.dismissLoading();
	                     if(status == 200 && info != null){
	                    	 String openid = (String) value.get("openid");
	                        // WeChat also uses loginIdType "3", but its profile keys are nickname
	                        // and headimgurl instead of QQ's screen_name and profile_image_url.
	                        afterLogin("3", info.get("nickname").toString(), openid, info.get("headimgurl").toString());
	                     }else{
	                    	 Log.d("TestData","发生错误："+status);
	                     }
	                 }
	             });
	             		 
                }

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					DialogUtil.dismissLoading();
					Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				}
	             
	        });
		 
	 }
	
	//微博第三方登录
	 public void weiboLogin(View view){
		 DialogUtil.showLoading(this);
		  mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
		            @Override
		            public void onStart(SHARE_MEDIA platform) {
		            	 Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
		            }
		            @Override
		            public void onError(SocializeException e, SHARE_MEDIA platform) {
		            	 DialogUtil.dismissLoading();
		            	Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
		            }
		            @Override
		            public void onComplete(Bundle value, SHARE_MEDIA platform) {
		            	 Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
		                //获取相关授权信息
		                 mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
		                             @Override
		                             public void onStart() {
		                            	 Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
		                             }
		                         @Override
		                         public void onComplete(int status, Map<String, Object> info) {
		                        	 DialogUtil.dismissLoading();
		                             if(status == 200 && info != null){
		                            	 DialogUtil.dismissLoading();
		                            	 // Weibo uses loginIdType "4" and takes uid from the
		                            	 // profile info rather than from the authorization Bundle.
		                            	 afterLogin("4", info.get("screen_name").toString(), info.get("uid").toString(), info.get("profile_image_url").toString());
		                             }else{
		                            	 Log.d("TestData","发生错误："+status);
		                             }
		                         }
		                     });
		            }
		             @Override
		            public void onCancel(SHARE_MEDIA platform) {
		                 DialogUtil.dismissLoading();
		            	Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
		            }
		        });
		  
		 
	 }
	 
	// 登录验证
	public void doLogin(View view) {

		// 登录验证
		if (canLogin()) {
			// Without a connection only a toast is shown, and no loading dialog is opened.
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
			} else {
				DialogUtil.showLoading(this);
				AjaxParams params = new AjaxParams();
				// 绑定参数
				params.put("username", username);
				params.put("password", password);
				// Besides the credentials, the client id from Const is sent with every password
				// login.
				params.put("cid", Const.CLient_ID);

				// 提交数据请求
				FinalHttp fh = new FinalHttp();
				fh.post(Const.LOGIN_URL, params, new AjaxCallBack<String>(this) {
					@Override
					public void onSuccess(String t) {
						DialogUtil.dismissLoading();
						// A null parse result takes the else branch and shows the generic jsonnull
						// message.
						JSONObject obj = JSON.parseObject(t);
						if (obj != null) {
							// Session fields are set only when StringUtil.isYes accepts the
							// "success" value.
							if (StringUtil.isYes(obj.getString("success"))) {
								// 登录账户的用户ID
								AppSession.USER_ID = obj.getString("userId");
								AppSession.USER_TYPE = obj.getString("type");
								AppSession.USER_IMAGEURL = obj.getString("url");
								// The null check keeps a missing checkbox from throwing; in that
								// case the else branch clears any saved credentials.
								if (autoLogin != null && autoLogin.isChecked()) {
									// 用户名密码保存配置
									PreferencesUtil.setPreferences(LoginActivity.this, "remember", true);
									PreferencesUtil.setPreferences(LoginActivity.this, "username", username);
									PreferencesUtil.setPreferences(LoginActivity.this, "password", password);
								} else {
									// 否则清空参数
									PreferencesUtil.setPreferences(LoginActivity.this, "remember", false);
									PreferencesUtil.setPreferences(LoginActivity.this, "username", "");
									PreferencesUtil.setPreferences(LoginActivity.this, "password", "");
								}
								if(!isFrom){
									startActivity(MainActivity.class);
								}
								finish();
							}
							// Runs for both accepted and rejected logins, so the server's message
							// is what explains a rejection.
							DialogUtil.showToast(LoginActivity.this, obj.getString("message"));
						} else {
							DialogUtil.showToast(LoginActivity.this, getString(R.string.common_jsonnull_message));
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogUtil.dismissLoading();
						// A network or HTTP failure shows the same message as an unparseable
						// response.
						DialogUtil.showToast(LoginActivity.this, getString(R.string.common_jsonnull_message));
					}
				});
			}
		}
	}

	// 提交验证
	private boolean canLogin() {

		// Checks run in order and stop at the first failure, each showing one alert: empty
		// username, empty password, then a username that VerifyUtil accepts neither as a mobile
		// number nor as an email. For example, "abc" with password "x" passes the first two checks
		// and fails the third.
		username = etUserName.getText().toString();
		password = etPassword.getText().toString();

		if (StringUtil.isEmpty(username)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入手机号", new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes the alert through DialogUtil's static alert_pro field rather
							// than through a local reference.
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if (StringUtil.isEmpty(password)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "请输入密码", new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else if (!VerifyUtil.isMobileNO(username) && !VerifyUtil.isValidEmail(username)) {
			DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "手机号格式错误", new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else {
			return true;
		}
		// Reached only after one of the alerts was shown.
		return false;
	}

	// 注册
	public void toRegister(View view) {
		startActivity(RegisterActivity.class);
	}

	// 找回密码
	public void toGetPassword(View view) {
		startActivity(P03GetPassword.class);
	}

	// 选择按钮
	public void doCheck(View view) {
		// Flips the current state, so two taps leave the checkbox as it was.
		autoLogin.setChecked(!autoLogin.isChecked());
	}

	// 第三方授权后向服务器登录
	private void afterLogin(String type, String username, String uid, final String url) {
		// Posts the platform user name, the platform uid and loginIdType; callers pass "3" for QQ
		// and WeChat and "4" for Weibo.
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
		} else {
			DialogUtil.showLoading(this);
			AjaxParams params = new AjaxParams();
			// 绑定参数
			params.put("username", username);
			params.put("uid", uid);
			params.put("loginIdType", type);

			// 提交数据请求
			FinalHttp fh = new FinalHttp();
			fh.post(Const.LOGIN_OTHER_URL, params, new AjaxCallBack<String>(this) {
				@Override
				public void onSuccess(String t) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(t);
					if (obj != null) {
						if (StringUtil.isYes(obj.getString("success"))) {
							// 登录账户的用户ID
							AppSession.USER_ID = obj.getString("userId");
							// USER_TYPE is set to "3" whatever type was passed, and the image URL
							// comes from the platform profile rather than from the server
							// response.
							AppSession.USER_TYPE = "3";
							AppSession.USER_IMAGEURL = url;
							// Same rule as doLogin: when "from" was set, the screen only finishes.
							if(!isFrom){
							 startActivity(MainActivity.class);
							}
							finish();
						}
						// Like doLogin, this toasts the server message whether or not the login
						// succeeded.
						DialogUtil.showToast(LoginActivity.this, obj.getString("message"));
					} else {
						DialogUtil.showToast(LoginActivity.this, getString(R.string.common_jsonnull_message));
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(LoginActivity.this, getString(R.string.common_jsonnull_message));
				}
			});
		}
	}

}
