/*
 * Personal center page: it shows the user's avatar and name, uses a blurred copy of the avatar as
 * the header background, and routes each menu row to its page. The logged-in checks compare
 * AppSession.USER_ID against "". initView redraws the page for either state, and logging out
 * clears the session fields and calls initView again. fBitmap is created only by initView when
 * logged in, so onResume's cache check is skipped until then. The fanliSwitch and the
 * imageViewr_to toggle both write the "rebate" preference that the cart page reads to show its
 * rebate label.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.widget.SlideSwitch;
import com.elrera.frame.widget.circularimage.CircleImageView;
import com.elrera.haguang.Const.GaussAlgorithm;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页
 */
@SuppressLint("NewApi")
public class P22personalCenterActivity extends MainPageBaseActivity {

	/**
	 * A second rebate toggle; its click goes through cliks, so it only acts when logged in.
	 */
	@ViewInject(click = "cliks", id = R.id.imageViewr_to)
	ImageView imageViewr_to;

	/**
	 * Mirrors imageViewr_to's on/off state; it starts true, so the first click turns the
	 * preference off and shows the closed image.
	 */
	private Boolean isImageClickFlag = true;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_prefile)
	RelativeLayout relativeLayout_prefile;

	@ViewInject(id = R.id.linearLayout1)
	LinearLayout linearLayout1;

	@ViewInject(id = R.id.wiperSwitch1)
	SlideSwitch fanliSwitch;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_myfavorites)
	RelativeLayout relativeLayout_myfavorites;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_myshare)
	RelativeLayout relativeLayout_myshare;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_myorder)
	RelativeLayout relativeLayout_myorder;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_rebates)
	RelativeLayout relativeLayout_rebates;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_shipping_address)
	RelativeLayout relativeLayout_shipping_address;

	// 点击事件
	@ViewInject(click = "cliks", id = R.id.relativeLayout_qa)
	RelativeLayout relativeLayout_qa;

	// 点击事件
	@ViewInject(click = "cliksExit", id = R.id.textView_exit)
	TextView textView_exit;

	// 用户头像
	@ViewInject(id = R.id.circularImage_head)
	CircleImageView circularImage_head;

	// 姓名
	@ViewInject(id = R.id.textView_name)
	TextView textView_name;

	private FinalBitmap fBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p22_personal_center);

		// Each change of the switch is saved at once under "rebate"; initView sets the switch back
		// from that preference on each resume.
		fanliSwitch.setOnChangedListener(new SlideSwitch.OnChangedListener() {

			@Override
			public void OnChanged(SlideSwitch wiperSwitch, boolean checkState) {
				PreferencesUtil.setPreferences(P22personalCenterActivity.this, "rebate", checkState);
			}
		});
	}

	@Override
	protected void onResume() {
		// On return to the page the cached avatar is redrawn at once, before getUserInfo fetches
		// fresh data; nothing happens when the image URL is empty or not yet cached.
		if (fBitmap != null) {
			if (!AppSession.USER_IMAGEURL.equals("")) {
				if (fBitmap.getBitmapFromCache(AppSession.USER_IMAGEURL) != null) {
					circularImage_head.setImageBitmap(fBitmap.getBitmapFromCache(AppSession.USER_IMAGEURL));
					linearLayout1.setBackground(GaussAlgorithm.BoxBlurFilter(fBitmap
							.getBitmapFromCache(AppSession.USER_IMAGEURL)));
				}
			}
		}
		
		
		// Called before super.onResume each time, so the login state, the rebates row and the
		// switch are redone whenever the page returns.
		initView();
		super.onResume();
	}

	private void initView() {
		// 用户已登录
		if (AppSession.USER_ID != "") {
			// Logged in: a new FinalBitmap is created on every call and the server profile is
			// requested; logged out: the default avatar, the orange header and an empty name are
			// restored.
			textView_exit.setText("注销");
			fBitmap = FinalBitmap.create(this);
			getUserInfo();
		} else {
			textView_exit.setText("登录");
			textView_name.setText("");
			circularImage_head.setImageDrawable(getResources().getDrawable(R.drawable.person_center_touxiang));
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.holo_orange_dark));
		}
		// 公盘隐藏
		if (AppSession.USER_TYPE.equals("2")) {
			// Only USER_TYPE "2" shows the rebates row; any other value, including the empty
			// string set on logout, hides it.
			relativeLayout_rebates.setVisibility(View.VISIBLE);
		} else {
			relativeLayout_rebates.setVisibility(View.GONE);
		}
		// 设置返利开关
		if (PreferencesUtil.getBooleanPreferences(this, "rebate", false)) {
			fanliSwitch.setChecked(true);
		} else {
			fanliSwitch.setChecked(false);
		}
	}

	private void getUserInfo() {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		FinalHttp fh = new FinalHttp();
		// The reply goes to parseReString; a network failure only shows a toast and leaves the
		// page as drawn.
		fh.post(InterfaceConfig.getUserInfo(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				parseReString(t.toString());
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(getApplicationContext(), "用户信息初始化失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			};
		});
	}

	private void parseReString(String reString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(reString);
			if (jsonObject.getString("success").equals("yes")) {
				// An empty url leaves the previous avatar in place; otherwise the trimmed url is
				// stored in AppSession so onResume can use it later.
				if (jsonObject.getString("url").length() > 0) {
					AppSession.USER_IMAGEURL = jsonObject.getString("url").trim();
					if (fBitmap.getBitmapFromCache(AppSession.USER_IMAGEURL) == null) {
						fBitmap.display(circularImage_head, AppSession.USER_IMAGEURL);
					}
					// Gives the display call half a second to fill the cache, blocking the calling
					// thread; if the bitmap is then cached, avatar and blurred background are set
					// from it, otherwise FinalBitmap loads the url into linearLayout1 itself.
					Thread.sleep(500);
					if (fBitmap.getBitmapFromCache(AppSession.USER_IMAGEURL) != null) {
						circularImage_head.setImageBitmap(fBitmap.getBitmapFromCache(AppSession.USER_IMAGEURL));
						linearLayout1.setBackground(GaussAlgorithm.BoxBlurFilter(fBitmap
								.getBitmapFromCache(AppSession.USER_IMAGEURL)));
					} else {
						fBitmap.display(linearLayout1, AppSession.USER_IMAGEURL);
					}
				}
				String name = jsonObject.getString("name");
				// The literal text "null", like an empty name, shows the no-nickname prompt.
				if (name == null || name.equals("") || name.equals("null")) {
					textView_name.setText("您还未设置昵称");
				} else {
					textView_name.setText(jsonObject.getString("name"));
				}
			} else {
				Toast.makeText(getApplicationContext(), "用户信息初始化失败！", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			// JSON errors and an interrupted sleep both end in an error dialog that carries the
			// exception message.
			DialogUtil.showErrMsg(P22personalCenterActivity.this, "json 解析异常", e.getMessage());
		} catch (InterruptedException e) {
			DialogUtil.showErrMsg(P22personalCenterActivity.this, "InterruptedException 异常", e.getMessage());
		}
	}

	public void cliksExit(View view) {
		switch (view.getId()) {
		case R.id.textView_exit:
			// 用户已登录
			if (AppSession.USER_ID != "") {
				// Logging out clears USER_ID and USER_TYPE, then redraws the page in its logged-out state.
				AppSession.USER_ID = "";
				AppSession.USER_TYPE = "";
				initView();
			} else {
				// Logged out: the label reads 登录 and opens LoginActivity with "from" set to true.
				startActivity(LoginActivity.class, new String[] { "from" }, new Object[] { true });
			}
			break;

		default:
			break;
		}
	}

	public void cliks(View view) {
		// Every row requires login; without it, any tap opens LoginActivity instead.
		if (AppSession.USER_ID != "") {
			switch (view.getId()) {
			case R.id.relativeLayout_prefile:
				// 个人信息
				startActivity(new Intent(this, P23PrefileActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
				break;
			case R.id.relativeLayout_myfavorites:
				// 收藏
				startActivity(new Intent(this, P26MyCollectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
				break;
			case R.id.relativeLayout_myshare:
				// 分享
				startActivity(new Intent(this, P27MyShareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
				break;
			case R.id.relativeLayout_myorder:
				// 我的订单
				startActivity(new Intent(this, P28MyOrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
				break;
			case R.id.relativeLayout_shipping_address:
				// 收货地址
				startActivity(P32AddressManageActivity.class, new String[] { "flag" }, new Object[] { false });
				Common.setTransition(this);
				break;
			case R.id.relativeLayout_qa:
				// 咨询消息
				startActivity(new Intent(this, P34AdvisoryMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
				break;
			case R.id.imageViewr_to:
				// Flips the flag, the image and the "rebate" preference together; fanliSwitch is
				// not updated here and only picks up the value on the next initView.
				if (isImageClickFlag) {
					isImageClickFlag = false;
					PreferencesUtil.setPreferences(this, "rebate", false);
					imageViewr_to.setBackgroundResource(R.drawable.huakuai_close);
				} else {
					isImageClickFlag = true;
					imageViewr_to.setBackgroundResource(R.drawable.huakuai_open);
					PreferencesUtil.setPreferences(this, "rebate", true);
				}
				break;
			default:
				break;
			}
		} else {
			startActivity(LoginActivity.class);
		}
	}
}
