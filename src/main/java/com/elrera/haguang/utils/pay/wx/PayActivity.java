package com.elrera.haguang.utils.pay.wx;

import android.app.Activity;

import com.elrera.frame.util.DialogUtil;
import com.elrera.haguang.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付公共类: hands a prepay id from the server to the WeChat SDK as a payment request. The app
 * holds no merchant key, so partnerId and sign stay empty; the user is told whether the SDK took the
 * request.
 */
public class PayActivity {
	private Activity activity;
	private IWXAPI api;
	private String appId;

	public PayActivity(Activity activity) {
		this.activity = activity;
		appId = activity.getString(R.string.wx_appid);
		api = WXAPIFactory.createWXAPI(activity, appId);
		// Registered once here, before any sendReq.
		api.registerApp(appId);
	}

	public void genPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = "";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// 32 hex characters: a random UUID without its four dashes.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Seconds, not milliseconds: currentTimeMillis / 1000 with the remainder dropped.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = "";
		// True only means the SDK accepted the request, not that payment went through.
		if (api.sendReq(req)) {
			DialogUtil.showToast(activity, "已发起微信支付");
		} else {
			DialogUtil.showToast(activity, "微信支付未能发起");
		}
	}
}
