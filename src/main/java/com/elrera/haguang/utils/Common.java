/*
 * Static helpers for screens: a page-change animation, an installed-package check, a login gate
 * and a link to this app's store page. None keeps state of its own; requestLogin reads
 * AppSession.USER_ID, and the others work only through the context passed in.
 */
package com.elrera.haguang.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.haguang.R;

public class Common {

	/**
	 * 页面跳转动画，在 startActivity 之后调用；标签页中的页面用其所在的 TabActivity
	 */
	public static void setTransition(Context context) {
		// A context that is not an Activity, such as an application context, gets no animation.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getParent() != null) {
				activity = activity.getParent();
			}
			activity.overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	/**
	 * 给出的包名中有一个已安装即返回 true
	 */
	public static boolean isAvilible(Context context, String[] packageNames) {
		PackageManager pm = context.getPackageManager();
		for (String name : packageNames) {
			try {
				// The first installed package returns at once; an empty array returns false.
				pm.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return false;
	}

	/**
	 * 未登录时打开登录页并返回 true
	 */
	public static boolean requestLogin(Context context) {
		// USER_ID must be non-null; a value of only whitespace counts as logged out.
		if (AppSession.USER_ID.trim().equals("")) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("from", true);
			// NEW_TASK lets a context that is not an activity start the login screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 打开应用市场中本应用的页面
	 */
	public static void turnToMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// Also set so a context that is not an activity can start the store page.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
