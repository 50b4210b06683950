/*
 * Shows the about screen: a title, the app name with the installed version, a rounded copy of the
 * app icon, and rows that open the user agreement screen or call the support number. Views are
 * bound by the ViewInject annotations, whose click attribute names the method, clicks or doBack,
 * that each tap is routed to with the tapped view.
 */
package com.elrera.haguang.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.util.DialogUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.utils.ImageUtil;

public class P38AboutActivity extends BaseActivity {
	@ViewInject(id=R.id.tv_title)
	TextView textView_title;

	/**
	 * The back area goes to doBack, which finishes the activity only when the tapped view has this
	 * id.
	 */
	@ViewInject(click = "doBack", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;

	@ViewInject(click = "clicks", id = R.id.layout_protocol)
	RelativeLayout layout_protocol;

	@ViewInject(click = "clicks", id = R.id.about_kefu_call)
	RelativeLayout about_kefu_call;
	@ViewInject(click = "clicks", id = R.id.imageView_userAgreement)
	ImageView imageView_userAgreement;

	@ViewInject(id = R.id.tv_ss)
	TextView textView_version;
	@ViewInject(id = R.id.about_phoneNumber)
	TextView about_phoneNumber;
	@ViewInject(id = R.id.imageView1)
	ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p38_about);
		textView_title.setText("关于软件");
		try {
			PackageManager manager = getPackageManager();
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup throws, a toast shows the exception message and the version line keeps its
			// layout text.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			textView_version.setText(getResources().getString(R.string.app_name) + " V" +version);
		} catch (Exception e) {
			DialogUtil.showToast(this, e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume: the icon drawable becomes a bitmap, is scaled to a square whose
		// side is the p38_image_h dimension in pixels truncated to int, and then gets corners
		// rounded with radius 20.
		Bitmap bitmap = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.app_icon));
        bitmap = ImageUtil.zoomBitmap(bitmap,Float.valueOf(getResources().getDimension(R.dimen.p38_image_h)).intValue(),Float.valueOf(getResources().getDimension(R.dimen.p38_image_h)).intValue());
		bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 20.0f);
        imageView1.setImageBitmap(bitmap);
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	public void clicks(View view) {
		switch (view.getId()) {
		case R.id.layout_protocol:
		// The agreement row and its image both open the same help screen, passing the screen title
		// in the title extra.
		case R.id.imageView_userAgreement:
			//用户协议
			startActivity(new Intent(getApplicationContext(), P37helpActivity.class).putExtra("title", "用户协议").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			Common.setTransition(this);		
			break;
		case R.id.about_kefu_call:// 客服电话
			// The number is read from the view's tag, not its shown text, so the tag must be set
			// in the layout. ACTION_CALL places the call at once instead of opening the dialer,
			// which Android allows only with the call-phone permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",about_phoneNumber.getTag().toString(), null)));
			break;
		default:
			break;
		}
	}

	public void doBack(View view) {
		switch (view.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
