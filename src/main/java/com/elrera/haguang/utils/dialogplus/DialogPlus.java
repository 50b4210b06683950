package com.elrera.haguang.utils.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog over a dimmed screen showing a ViewHolder's layout across the full width, at the
 * bottom when its gravity is BOTTOM. When cancelable, Back and a tap outside close it.
 */
public class DialogPlus {

	public enum Gravity {
		BOTTOM
	}

	private final Dialog mDialog;
	private final View mHolderView;

	private DialogPlus(Builder builder) {
		mDialog = new Dialog(builder.mContext);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// create() without setContentHolder throws NullPointerException here.
		mHolderView = builder.mHolder.inflate(LayoutInflater.from(builder.mContext));
		mDialog.setContentView(mHolderView);
		mDialog.setCancelable(builder.mCancelable);
		// One flag drives both Back and outside taps, and it is false unless setCancelable(true)
		// is called.
		mDialog.setCanceledOnTouchOutside(builder.mCancelable);
		Window window = mDialog.getWindow();
		// An opaque background behind the content.
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// Full width after the content is set. Height follows the layout.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A null gravity leaves the window's default placement.
		if (builder.mGravity == Gravity.BOTTOM) {
			window.setGravity(android.view.Gravity.BOTTOM);
		}
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/** The root of the inflated content layout. */
	public View getHolderView() {
		return mHolderView;
	}

	public static class Builder {
		private final Context mContext;
		private ViewHolder mHolder;
		private boolean mCancelable;
		private Gravity mGravity;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setContentHolder(ViewHolder holder) {
			mHolder = holder;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setGravity(Gravity gravity) {
			mGravity = gravity;
			return this;
		}

		public DialogPlus create() {
			return new DialogPlus(this);
		}
	}
}
