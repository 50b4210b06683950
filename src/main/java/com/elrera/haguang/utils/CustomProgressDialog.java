/*
 * A ProgressDialog that only passes its theme resource to the platform constructor and adds no
 * behaviour.
 */
package com.elrera.haguang.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框（DialogUtil 以 R.style.CustomProgressDialog 创建）
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
