package com.elrera.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（记住密码、用户名、推送、返利开关）都存在同一个文件中。
 */
public class PreferencesUtil {
	private static final String NAME = "haguang_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreferences(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** 没有保存过时返回 "" */
	public static String getStringPreferences(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setPreferences(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPreferences(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
