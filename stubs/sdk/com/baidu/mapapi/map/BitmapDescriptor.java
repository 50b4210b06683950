// Stand-in for the Baidu map SDK (a renderer): an icon for the map, kept as the app's drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/**
	 * Does nothing in this stub, unlike the SDK, where recycle frees the icon's bitmap.
	 */
	public void recycle() {
	}
}
