/*
 * Shows and edits the logged-in user's profile. The user's details are fetched again on every
 * resume, so edits made on the screens opened from the name, phone and email rows appear on
 * return. Sex is chosen in a dialog and the head image from a picked file, and each is posted at
 * once with AppSession.USER_ID. Each change updates its view only after the server answers
 * success, and failures end in a toast.
 */
package com.elrera.haguang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.config.InterfaceConfig;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 个人资料: head image, nickname, sex, phone and email of the logged-in user.
 */
public class P23PrefileActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the image picker's result.
	 */
	private static final int PICK_IMAGE = 1;
	/**
	 * Order matters: index 0 is sent as "1" and index 1 as "2", matching sexName.
	 */
	private static final String[] SEXES = { "男", "女" };

	@ViewInject(click = "clicks", id = R.id.p23_head_layout)
	RelativeLayout headLayout;
	@ViewInject(id = R.id.p23_head_img)
	ImageView headImg;
	@ViewInject(click = "clicks", id = R.id.p23_name_layout)
	RelativeLayout nameLayout;
	@ViewInject(id = R.id.p23_name)
	TextView tvName;
	@ViewInject(click = "clicks", id = R.id.p23_sex_layout)
	RelativeLayout sexLayout;
	@ViewInject(id = R.id.p23_sex)
	TextView tvSex;
	@ViewInject(click = "clicks", id = R.id.p23_phone_layout)
	RelativeLayout phoneLayout;
	@ViewInject(id = R.id.p23_phone)
	TextView tvPhone;
	@ViewInject(click = "clicks", id = R.id.p23_email_layout)
	RelativeLayout emailLayout;
	@ViewInject(id = R.id.p23_email)
	TextView tvEmail;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p23_prefile);
		initTitle("个人资料");
		fb = FinalBitmap.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so changes made in P23/P24/P25 show here.
		getUserInfo();
	}

	/**
	 * A shared click handler, bound to the five row layouts through the click attribute of
	 * ViewInject; it branches on the clicked view's id.
	 */
	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.p23_head_layout:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Asks for content of any image MIME type.
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		case R.id.p23_name_layout:
			startActivity(P23UpdataNameActivity.class);
			break;
		case R.id.p23_sex_layout:
			new AlertDialog.Builder(this).setTitle("性别")
					.setItems(SEXES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index in SEXES, so choosing 女 (index 1) sends "2".
							changeSex(String.valueOf(which + 1));
						}
					}).show();
			break;
		case R.id.p23_phone_layout:
			startActivity(P24UpdataPhotoActivity.class);
			break;
		case R.id.p23_email_layout:
			startActivity(P25UpdataEmailActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, is ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// The content URI is opened as a stream and handed to the upload. A URI that
				// cannot be opened ends in a toast.
				changeHeadimg(getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				showToast("图片读取失败！");
			}
		}
	}

	/**
	 * Shows no loading dialog. A failed or non-success reply leaves the values from the last load
	 * on screen and shows a toast.
	 */
	private void getUserInfo() {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getUserInfo(), params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				JSONObject obj = JSON.parseObject(t);
				if (obj != null && StringUtil.isYes(obj.getString("success"))) {
					fb.display(headImg, obj.getString("url"));
					tvName.setText(obj.getString("name"));
					tvSex.setText(sexName(obj.getString("sex")));
					tvPhone.setText(obj.getString("phone"));
					tvEmail.setText(obj.getString("email"));
				} else {
					showToast("用户信息初始化失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast("用户信息初始化失败！");
			}
		});
	}

	/** "1" 男, "2" 女, anything else (such as "0") is not set. */
	private String sexName(String sex) {
		if ("1".equals(sex)) {
			return SEXES[0];
		} else if ("2".equals(sex)) {
			return SEXES[1];
		}
		return "未设置";
	}

	/**
	 * sex is the code "1" or "2". It is final because the callback uses it to set the label after
	 * success.
	 */
	private void changeSex(final String sex) {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("sex", sex);
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getChangeSex(), params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null && StringUtil.isYes(obj.getString("success"))) {
					// The label comes from the code that was sent, not from the reply.
					tvSex.setText(sexName(sex));
				} else {
					showToast("性别修改失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				showToast("性别修改失败！");
			}
		});
	}

	private void changeHeadimg(InputStream image) {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		// The stream from the picker goes into the request as the "image" part.
		params.put("image", image);
		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getChangeHeadimg(), params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null && StringUtil.isYes(obj.getString("success"))) {
					// The new URL that the server returns is kept in AppSession and then shown.
					AppSession.USER_IMAGEURL = obj.getString("url");
					fb.display(headImg, AppSession.USER_IMAGEURL);
				} else {
					showToast("头像修改失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				showToast("头像修改失败！");
			}
		});
	}
}
