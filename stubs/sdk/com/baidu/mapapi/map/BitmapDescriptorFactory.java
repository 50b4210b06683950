// Stand-in for the Baidu map SDK (a renderer): makes map icons from the app's drawables.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
