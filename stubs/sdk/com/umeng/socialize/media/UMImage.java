// Stand-in for the Umeng social SDK (share and third-party sign-in): an image to share, by URL or
// by the app's drawable id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public String getUrl() {
		return url;
	}

	public int getResId() {
		return resId;
	}
}
