/*
 * Keeps one shared Baidu LocationClient for the app: the first startLocation call builds and
 * configures it with the given listener, later calls reuse it and only start it if it is stopped,
 * and stopLocation stops it without discarding it.
 */
package com.elrera.frame.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MapUtil {
	
	
	public static LocationClient mLocationClient = null;
	
	/*
	* listener 接收定位返回消息
	*/
	private static void init(Context context, BDLocationListener listener){
		//声明LocationClient类
		mLocationClient = new LocationClient(context);
		//注册监听函数
		mLocationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		//高精度定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		//设置发起定位请求的间隔，单位ms
		option.setScanSpan(1500);
		//设置是否使用地址信息
		option.setIsNeedAddress(true);
		//设置是否需要设备方向结果
		option.setNeedDeviceDirect(false);
		//设置是否打开gps
		option.setOpenGps(true);
		//设置定位参数
		mLocationClient.setLocOption(option);
	}
	
	public static void startLocation(Context context, BDLocationListener listener){
		// Only the first call's listener is registered, because init runs only while the client is
		// null.
		if (mLocationClient==null) {
			init(context, listener);
		}
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
			// A location request is issued right after start, so a fix is asked for at once.
			mLocationClient.requestLocation();
		}
		
	}
	public static void startLocation(Context context, BDLocationListener listener, int interval){
		if (mLocationClient==null) {
			init(context, listener);
		}
		// The interval, in milliseconds like the 1500 set in init, is written to the option object
		// the client returns, before starting.
		mLocationClient.getLocOption().setScanSpan(interval);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		
	}

	public static void stopLocation()
	{
		if (mLocationClient!=null&&mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

}
