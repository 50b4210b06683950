/*
 * A settings screen that hides its back button, binds the stored push-message flag "receive" to a
 * slide switch and an icon, and sends clicks from the injected views to clicks. That handler,
 * keyed on the view id, cleans application data, starts an update check, opens the feedback, help
 * or about screens, opens the app market, or builds and opens a share panel for three platforms.
 * Opening feedback goes through the overridden requestLogin, so a user with a blank id is sent to
 * the login screen instead. Both the switch and the icon read and write the same "receive"
 * preference.
 */
package com.elrera.haguang.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.widget.SlideSwitch;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.Const.DataCleanManager;
import com.elrera.haguang.R;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.version.UpdateManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class P35MoreActivity extends MainPageBaseActivity {
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;
	@ViewInject(click = "clicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;
	@ViewInject(click = "clicks", id = R.id.imageView_to_help)
	ImageView imageView_to_help;
	@ViewInject(click = "clicks", id = R.id.imageView_feedBack_to)
	ImageView imageView_feedBack_to;
	@ViewInject(click = "clicks", id = R.id.imageView_to_about)
	ImageView imageView_to_about;
	@ViewInject(click = "clicks", id = R.id.imageView_weibo)
	ImageView imageView_weibo;
	@ViewInject(click = "clicks", id = R.id.imageView_weixin)
	ImageView imageView_weixin;
	@ViewInject(click = "clicks", id = R.id.imageView_open_msg)
	ImageView imageView_open_msg;
	@ViewInject(click = "clicks", id = R.id.linerLayout_pf)
	RelativeLayout linerLayout_pf;
	@ViewInject(click = "clicks", id = R.id.linearLayout_about)
	RelativeLayout linearLayout_about;
	@ViewInject(click = "clicks", id = R.id.linearLayout_help)
	RelativeLayout linearLayout_help;
	@ViewInject(click = "clicks", id = R.id.linearLayout_feedback)
	RelativeLayout linearLayout_feedback;
	@ViewInject(id = R.id.wiperSwitch1)
	SlideSwitch xiaoxiSwitch;
	@ViewInject(click = "clicks", id = R.id.linearLayout_new)
	RelativeLayout linearLayout_new;
	@ViewInject(click = "clicks", id = R.id.linearLayout_delete)
	RelativeLayout linearLayout_delete;
	@ViewInject(click = "clicks", id = R.id.linearLayout_share)
	RelativeLayout linearLayout_share;

	/**
	 * Holds the share service from the latest share click. Each share click creates a new one and
	 * overwrites this field.
	 */
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p35_more);
		this.textView_title.setText("设置");
		// The view is only hidden, so it still takes up its space, and the iv_left_layout case in
		// clicks still calls finish for it.
		imageView_toback.setVisibility(View.INVISIBLE);

		// The switch and its icon open on the stored "receive" state, which defaults to true.
		boolean receive = PreferencesUtil.getBooleanPreferences(this, "receive", true);
		xiaoxiSwitch.setChecked(receive);
		imageView_open_msg.setImageResource(receive ? R.drawable.huakuai_open : R.drawable.huakuai_close);

		xiaoxiSwitch.setOnChangedListener(new SlideSwitch.OnChangedListener() {

			@Override
			public void OnChanged(SlideSwitch wiperSwitch, boolean checkState) {

				// Only the stored flag changes here. The icon set in onCreate keeps its image
				// until the icon itself is clicked.
				PreferencesUtil.setPreferences(P35MoreActivity.this, "receive", checkState);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The case is picked from the id of the clicked view. An id with no case does nothing.
	 * Feedback, help and about can each be reached from two views, and each pair runs the same
	 * code.
	 */
	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.linearLayout_delete:// 清理应用数据
			DataCleanManager.cleanApplicationData(this);
			break;
		case R.id.linearLayout_new:
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate();
			break;
		case R.id.linearLayout_feedback:// 意见反馈
			// requestLogin returns true after it has started the login screen, so the feedback
			// screen opens only for a non-blank user id.
			if (!requestLogin()) {
				startActivity(new Intent(P35MoreActivity.this, P36FeedbackActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
			}
			break;

		case R.id.imageView_feedBack_to:// 意见反馈
			if (!requestLogin()) {
				startActivity(new Intent(P35MoreActivity.this, P36FeedbackActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
				Common.setTransition(this);
			}

			break;
		case R.id.linearLayout_help:
		case R.id.imageView_to_help:// 帮助
			startActivity(new Intent(P35MoreActivity.this, P37helpActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
			Common.setTransition(this);
			break;
		case R.id.linearLayout_about:
		case R.id.imageView_to_about:// 关于
			startActivity(new Intent(P35MoreActivity.this, P38AboutActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
			Common.setTransition(this);
			break;
		case R.id.imageView_open_msg: // 消息推送开关
			// The icon toggles from the stored value, not from the switch, and it defaults to true
			// as in onCreate. For example, a stored true becomes false and shows huakuai_close.
			// The slide switch's checked state is not changed in this branch.
			boolean isopen = PreferencesUtil
					.getBooleanPreferences(P35MoreActivity.this, "receive", true);
			if (isopen) {
				imageView_open_msg.setImageResource(R.drawable.huakuai_close);
				PreferencesUtil.setPreferences(P35MoreActivity.this, "receive", false);
			} else {
				imageView_open_msg.setImageResource(R.drawable.huakuai_open);
				PreferencesUtil.setPreferences(P35MoreActivity.this, "receive", true);
			}
			break;

		case R.id.linearLayout_share:
			// A new service is fetched on each click, and its share contents and handlers are
			// configured again below before openShare is called.
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			// The WeChat handler and the WeChat moments handler are both built from this one app
			// id and secret pair from string resources.
			String appID = getResources().getString(R.string.wx_appid);
			String appSecret = getResources().getString(R.string.wx_appSecret);
			// 添加微信
			UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(Const.SHARE_MSG);
			weixinContent.setTargetUrl(getResources().getString(R.string.share_target_url));
			weixinContent.setShareImage(new UMImage(this, R.drawable.app_icon));
			mController.setShareMedia(weixinContent);
			wxHandler.addToSocialSDK();

			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
			// This second handler differs from the first only by setToCircle(true), which targets
			// WeChat moments.
			wxCircleHandler.setToCircle(true);
			CircleShareContent cirShareContent = new CircleShareContent();
			cirShareContent.setShareContent(Const.SHARE_MSG);
			cirShareContent.setTitle(Const.SHARE_MSG);
			cirShareContent.setTargetUrl(getResources().getString(R.string.share_target_url));
			cirShareContent.setShareImage(new UMImage(this, R.drawable.app_icon));
			mController.setShareMedia(cirShareContent);
			wxCircleHandler.addToSocialSDK();

			// sina
			SinaSsoHandler  sina= new SinaSsoHandler ();
		
		
			 
		 
			SinaShareContent  sinaShareContent = new SinaShareContent(); 
			sinaShareContent.setTitle(Const.SHARE_MSG);
			// No target URL is set on the Sina content, so the share URL is appended directly to
			// the message text.
			sinaShareContent.setShareContent(Const.SHARE_MSG+getResources().getString(R.string.share_target_url));
			sinaShareContent.setShareImage(new UMImage(this, R.drawable.app_icon));
			mController.setShareMedia(sinaShareContent); 
			 
		
			 // The Sina handler is registered as the SSO handler, and the platform list limits the
			 // share panel to WeChat, WeChat moments and Sina, in that order.
			 mController.getConfig().setSsoHandler(sina);
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA);
			mController.openShare(this, false);
			break;
		case R.id.linerLayout_pf: // 我要去评分
			Common.turnToMarket(this);
			break;

		case R.id.iv_left_layout: // 返回
			finish();
			break;
		}
	}

	@Override
	protected boolean requestLogin() {
		// The id is trimmed first, so an id made only of whitespace counts as not logged in. The
		// login screen receives "from" set to true, and the true result tells callers to stop.
		if (AppSession.USER_ID.trim().equals("")) {
			startActivity(LoginActivity.class, new String[] { "from" },
					new Object[] { true });
			return true;
		} else {
			return false;
		}
	}

	private void getNewVersion() {
		FinalHttp fh = new FinalHttp();
		fh.get(Const.NEWVERSIN_URL, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					if (obj.getString("success").equals("yes")) {

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(P35MoreActivity.this.getApplicationContext(), "版本信息获取失败！",
						Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				Toast.makeText(P35MoreActivity.this.getApplicationContext(), "版本信息获取失败！",
						Toast.LENGTH_LONG).show();
				return super.parseResult(str);
			}

		});
	}

	/** 获取版本名 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = this.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
}
