// Stand-in for the Baidu location SDK (a device): start() and requestLocation() each report one
// location to the registered listeners, on the main thread a moment later as a device would. The
// location is the setting: system properties haguang.location.province, haguang.location.city,
// haguang.location.lat, haguang.location.lon (defaults 北京市, 北京市, 39.9, 116.4). No repeated
// reports by scan span; nothing is reported once stopped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(
					System.getProperty("haguang.location.province", "北京市"),
					System.getProperty("haguang.location.city", "北京市"),
					Double.parseDouble(System.getProperty("haguang.location.lat", "39.9")),
					Double.parseDouble(System.getProperty("haguang.location.lon", "116.4")),
					30f);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(report);
	}

	public void requestLocation() {
		if (started) {
			new Handler(Looper.getMainLooper()).post(report);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}
}
