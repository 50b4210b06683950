// Stand-in for the Baidu map SDK's geocoder (a server): knows the places of the location setting
// (system properties haguang.location.province / .city at haguang.location.lat / .lon, defaults
// 北京市 / 北京市 / 39.9 / 116.4) and answers the listener on the main thread, as the server's reply
// would come. Any other address is not found: the result has no location.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		String address = option.address != null ? option.address : option.city;
		LatLng location = null;
		if (address != null && (address.equals(System.getProperty("haguang.location.province", "北京市"))
				|| address.equals(System.getProperty("haguang.location.city", "北京市")))) {
			location = new LatLng(Double.parseDouble(System.getProperty("haguang.location.lat", "39.9")),
					Double.parseDouble(System.getProperty("haguang.location.lon", "116.4")));
		}
		final GeoCodeResult result = new GeoCodeResult(location);
		final OnGetGeoCoderResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onGetGeoCodeResult(result);
				}
			}
		});
	}
}
