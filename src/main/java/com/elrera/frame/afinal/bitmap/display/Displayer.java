/*
 * Callback contract for showing a bitmap on a view: one method for a finished load, which also
 * gets the display config, and one for a failed load.
 */
package com.elrera.frame.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.elrera.frame.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 图片显示回调接口
 * 
 */
public interface Displayer {

	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config);

	public void loadFailDisplay(View imageView, Bitmap bitmap);

}
