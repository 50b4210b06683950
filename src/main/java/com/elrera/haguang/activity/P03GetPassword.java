/*
 * Resets a forgotten password in two server round trips. getVer validates the phone or email
 * through canGetVer and posts it to SENDMSG_URL. On a success reply it starts a 30-second
 * TimeCount, which disables the code button and shows the seconds left. doSubmit validates all
 * inputs through canSubmit and posts account, new password and code to RESET_URL. On success it
 * shows an alert whose button opens LoginActivity and closes this screen. Both validators copy the
 * input text into shared fields that the requests then send, and onDestroy cancels the timer.
 */
package com.elrera.haguang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.activity.LoginActivity;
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

public class P03GetPassword extends BaseActivity {
	/**
	 * The click attribute names the method taking a View that handles taps on the injected button,
	 * here getVer and doSubmit.
	 */
	@ViewInject(id = R.id.register_et_userName)
	EditText etUserName;
	@ViewInject(id = R.id.register_et_password)
	EditText etPassword1;
	@ViewInject(id = R.id.register_et_password2)
	EditText etPassword2;
	@ViewInject(id = R.id.register_et_verify)
	EditText etVer;
	@ViewInject(id = R.id.getVer, click = "getVer")
	Button getVerBtn;
	@ViewInject(id = R.id.register_btn_submit, click = "doSubmit")
	Button submitBtn;
	/**
	 * Filled from the input boxes by canGetVer and canSubmit; the request methods read these
	 * fields, so the check must run before the params are built.
	 */
	private String username;
	private String password;
	private String password2;
	private String ver;

	/**
	 * Created in onCreate with a 30-second total and a 1-second tick; started only after the
	 * server confirms a code was sent.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_p03_get_password);
		initTitle("找回密码");
		time = new TimeCount(30 * 1000, 1000);

	}

	/**
	 * 获取验证码
	 */
	public void getVer(View v) {
		// canGetVer refreshes username from the input and shows its own dialog when it returns
		// false, so nothing more happens here on failure.
		if (canGetVer()) {
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
				return;
			} else {
				AjaxParams params = new AjaxParams();

				params.put("phoneormail", username);
				params.put("type", "1");

				FinalHttp http = new FinalHttp();
				http.post(Const.SENDMSG_URL, params, new AjaxCallBack<String>(
						this) {
					@Override
					public void onSuccess(String response) {
						DialogUtil.dismissLoading();
						JSONObject jobj = JSON.parseObject(response);
						if (jobj != null) {
							// Only a success flag accepted by StringUtil.isYes starts the
							// countdown; the server's message is then toasted in both outcomes,
							// after the confirmation toast when one was shown.
							if (StringUtil.isYes(jobj.getString("success"))) {
								DialogUtil.showToast(P03GetPassword.this,
										"验证码已发送");
								time.start();

							}
							DialogUtil.showToast(P03GetPassword.this,
									jobj.getString("message"));
						} else {
							DialogUtil.showToast(P03GetPassword.this,
									getString(R.string.common_jsonnull_message));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogUtil.dismissLoading();
						DialogUtil.showToast(P03GetPassword.this,
								getString(R.string.common_jsonnull_message));
					}
				});
			}

		}
	}

	public void doSubmit(View v) {
		if (canSubmit()) {
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
				return;
			} else {
				// The loading dialog shown here is dismissed in both callbacks.
				DialogUtil.showLoading(this);
				AjaxParams params = new AjaxParams();

				// The confirmation password2 is only checked locally by canSubmit and is not sent.
				params.put("username", username);
				params.put("password", password);
				params.put("verifyNum", ver);

				FinalHttp http = new FinalHttp();
				http.post(Const.RESET_URL, params, new AjaxCallBack<String>(
						this) {
					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						DialogUtil.dismissLoading();
						JSONObject jobj = JSON.parseObject(response);
						if (jobj != null) {
							// On success the user must tap the alert's button to move on; it opens
							// LoginActivity and finishes this screen, so back does not return
							// here.
							if (StringUtil.isYes(jobj.getString("success"))) {
								DialogUtil.alertShow(P03GetPassword.this, null,
										"恭喜您密码重置成功",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(LoginActivity.class);
												finish();
											}
										});
							} else {
								DialogUtil.showToast(P03GetPassword.this,
										jobj.getString("message"));

							}
						} else {
							DialogUtil.showToast(P03GetPassword.this,
									getString(R.string.common_jsonnull_message));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogUtil.dismissLoading();
						DialogUtil.showToast(P03GetPassword.this,
								getString(R.string.common_jsonnull_message));
					}
				});
			}
		}

	}

	/**
	 * Reads all four inputs into fields and checks them in a fixed order, showing a dialog only
	 * for the first failure: empty account, empty code, empty password, empty confirmation,
	 * account neither mobile nor email, then unequal passwords. Example: account "abc" with every
	 * box filled fails at the format check, before the passwords are compared.
	 */
	private boolean canSubmit() {
		boolean flag = false;
		username = etUserName.getText().toString();
		password = etPassword1.getText().toString();
		password2 = etPassword2.getText().toString();
		ver = etVer.getText().toString();
		if (StringUtil.isEmpty(username)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "请输入手机号",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each dialog's single OK button closes it through DialogUtil's shared
							// alert_pro reference.
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if (StringUtil.isEmpty(ver)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "请输入验证码",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else if (StringUtil.isEmpty(password)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "请输入密码",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else if (StringUtil.isEmpty(password2)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "请输入确认密码",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else if (!VerifyUtil.isMobileNO(username)
				&& !VerifyUtil.isValidEmail(username)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "手机号格式错误",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else if (!password.equals(password2)) {
			// equals compares exactly, so "secret" and "secret " count as different.
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "两次密码输入不一致",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Runs the subset of canSubmit needed to request a code: a non-empty account that passes the
	 * mobile or email check. It sets username as a side effect.
	 */
	private boolean canGetVer() {
		boolean flag = false;
		username = etUserName.getText().toString();
		if (StringUtil.isEmpty(username)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "请输入手机号",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });

		} else if (!VerifyUtil.isMobileNO(username)
				&& !VerifyUtil.isValidEmail(username)) {
			DialogUtil.AlertMsg(this,
					getResources().getString(R.string.app_name), "手机号格式错误",
					new String[] { "OK" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.alert_pro.dismiss();
						}
					} });
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Drives the code button during the 30-second wait: disabled with a seconds count while
	 * ticking, and restored as a resend button when done.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程

			// Setting the button unclickable on every tick keeps it disabled for the whole
			// countdown. Example: 29400 ms left shows "29" by integer division.
			getVerBtn.setClickable(false);
			getVerBtn.setText(millisUntilFinished / 1000 + "");

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables code requests once the wait ends; this is the only place in this class
			// where the button becomes clickable again.
			getVerBtn.setText("重新发送");
			getVerBtn.setClickable(true);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling before super.onDestroy stops pending ticks from updating the button of a
		// destroyed screen.
		time.cancel();
		super.onDestroy();
	}

}
