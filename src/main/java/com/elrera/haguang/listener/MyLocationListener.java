/*
 * Copies each location fix into static AppSession fields; a null fix is ignored and the earlier
 * values stay.
 */
package com.elrera.haguang.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elrera.frame.AppSession;

/**
 * 定位回调：记下用户位置与所在省份；当前省份还未选择时设为所在省份
 */
public class MyLocationListener implements BDLocationListener {

	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		AppSession.USER_LAT = location.getLatitude();
		AppSession.USER_LON = location.getLongitude();
		AppSession.USER_RAD = location.getRadius();
		String province = location.getProvince();
		if (province != null && province.length() > 0) {
			AppSession.USER_PROVINCE = province;
			// CUR_PROVINCE must be non-null here; a province already chosen is never overwritten
			// by a fix.
			if (AppSession.CUR_PROVINCE.equals("")) {
				AppSession.CUR_PROVINCE = province;
			}
		}
	}
}
