/*
 * Shows one banner's detail. The id from the launching intent is posted to the detail URL, and the
 * reply's title, content and image URL fill the screen.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

/**
 * 广告详情: the detail of a home-page banner ("id").
 */
public class P07Detail extends BaseActivity {

	@ViewInject(id = R.id.p07_title)
	TextView tvTitle;
	@ViewInject(id = R.id.p07_img)
	ImageView img;
	@ViewInject(id = R.id.p07_content)
	TextView tvContent;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p07_detail);
		initTitle("详情");
		fb = FinalBitmap.create(this);
		initData(getIntent().getStringExtra("id"));
	}

	/**
	 * Without a network it only shows a toast and returns, before any loading dialog appears, so
	 * there is nothing to dismiss.
	 */
	private void initData(String id) {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.AD_DETAIL_URL, params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				// The loading dialog is dismissed first, on success and on failure alike.
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						tvTitle.setText(obj.getString("title"));
						tvContent.setText(obj.getString("content"));
						// FinalBitmap loads the image from the returned URL into img.
						fb.display(img, obj.getString("url"));
					} else {
						// When success is not yes, the server's own message is shown and the
						// screen stays empty.
						DialogUtil.showToast(P07Detail.this, obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P07Detail.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Transport failures reuse the empty-reply message rather than the network one.
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P07Detail.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}
}
