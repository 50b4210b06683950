package com.elrera.haguang.utils.dialogplus;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The content of a DialogPlus: a layout resource, inflated when the dialog is created.
 */
public class ViewHolder {
	private final int mLayoutResId;

	public ViewHolder(int layoutResId) {
		mLayoutResId = layoutResId;
	}

	View inflate(LayoutInflater inflater) {
		// With a null parent the layout root's own layout params are dropped, and the dialog
		// window sizes it instead.
		return inflater.inflate(mLayoutResId, null);
	}
}
