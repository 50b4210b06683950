/*
 * Shows nearby stores for the current city as markers on a Baidu map. onCreate starts the city
 * lookup (initData), then positions the map in one of two ways. If the current province matches
 * the user's province, it tracks the device with a LocationClient. Otherwise it geocodes the
 * province name. initData's first result feeds getStoreList, which fills data and calls
 * initOverlay to place markers. Tapping a marker shows an info window, and tapping that window
 * opens P16ShopDetailActivity with the store id plus the goodId and goodType received here. The
 * lifecycle overrides forward to MapView, and onDestroy stops location updates and recycles the
 * marker bitmap.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

import java.util.ArrayList;
import java.util.List;

public class P15Map extends BaseActivity {
	MapView mMapView;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	Button requestLocButton;
	private BitmapDescriptor bdGround;
	/**
	 * Gets fixes only after onCreate registers it with mLocClient, which happens only on the
	 * same-province branch.
	 */
	public MyMapLocationListenner myListener = new MyMapLocationListenner();
	/**
	 * Stays true until the first fix recenters the map. Later fixes (about one per second) only
	 * move the location dot, so they never drag the map away from where the user panned.
	 */
	boolean isFirstLoc = true;
	LocationClient mLocClient;
	/**
	 * Store rows returned by getStoreList. Rows are appended and nothing in this class clears the
	 * list, and initOverlay draws a marker for every entry in it.
	 */
	List<JSONObject> data = new ArrayList<JSONObject>();

	private InfoWindow mInfoWindow;
	/**
	 * Not used on this screen apart from being forwarded unchanged to the store detail screen when
	 * an info window is tapped.
	 */
	private String goodId, goodType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p15_map);

		initTitle("周边门店");

		goodId = getIntent().getStringExtra("goodId");
		goodType = getIntent().getStringExtra("goodType");

		// The request starts before mMapView and mBaiduMap are assigned below. initOverlay uses
		// mBaiduMap, so drawing markers relies on the response being delivered after onCreate has
		// finished.
		initData();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// When the user is browsing their own province, the device position is meaningful and is
		// followed live. For any other province the map is instead centred on that province by
		// geocoding its name.
		if (AppSession.CUR_PROVINCE.equals(AppSession.USER_PROVINCE)) {
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));
			mBaiduMap.setMyLocationEnabled(true);
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A scan span of 1000 ms asks for a fix roughly every second. Each fix reaches
			// MyMapLocationListenner.onReceiveLocation.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			GeoCoder coder = GeoCoder.newInstance();
			coder.setOnGetGeoCodeResultListener(codeResultListener);
			GeoCodeOption optin = new GeoCodeOption();
			// The province name is used both as city and as address, so the geocoder resolves the
			// province itself rather than a street.
			optin.city(AppSession.CUR_PROVINCE).address(AppSession.CUR_PROVINCE);
			coder.geocode(optin);
		}

	}

	/**
	 * A failed geocode (no location) leaves the map where it is.
	 */
	OnGetGeoCoderResultListener codeResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			if (geoCodeResult.getLocation() == null) {
				return;
			}
			//移动至指定点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(geoCodeResult
					.getLocation());
			mBaiduMap.animateMapStatus(u);

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		}
	};

	/**
	 * The first of two requests: the server's first matching row for the city name supplies the
	 * locationid passed to getStoreList. The loading dialog shown here is dismissed as soon as
	 * this request ends.
	 */
	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(P15Map.this,
					P15Map.this.getString(R.string.common_internet_message));
			return;
		}

		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("name",  AppSession.CUR_PROVINCE);
		fh.post(Const.CITY_SEARCH_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						JSONArray cityList = obj.getJSONArray("rows");
						if (cityList != null && cityList.size() > 0) {
							String locationid =  cityList.getJSONObject(0)
									.getString("locationid");
							getStoreList(locationid);
						} else {
							DialogUtil.showToast(P15Map.this, "没有检索到该城市");
						}

					} else {
						DialogUtil.showToast(P15Map.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P15Map.this,
							P15Map.this.getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P15Map.this,  P15Map.this.getString(R.string.common_jsonnull_message));
			}
		});
	}

	/**
	 * Second step of the lookup, posting the locationid from initData as cityArea. It dismisses
	 * the loading dialog again on every outcome, matching initData.
	 */
	public void getStoreList(String locationid) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("cityArea", locationid);
		fh.post(Const.MAP_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						JSONArray storeList = obj.getJSONArray("rows");
						// An empty or missing rows array leaves the map without markers and,
						// unlike the city lookup, shows no message.
						if (storeList != null && storeList.size() > 0) {
							for (int i = 0; i < storeList.size(); i++) {
								JSONObject storeObj = storeList.getJSONObject(i);
								data.add(storeObj);
							}
							initOverlay();
						}
					} else {
						DialogUtil.showToast(P15Map.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P15Map.this,
							P15Map.this.getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P15Map.this,  P15Map.this.getString(R.string.common_jsonnull_message));
			}
		});
	}

	private void initOverlay() {
		// One descriptor is shared by every marker and is recycled in onDestroy.
		bdGround = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		// 定义Maker坐标点
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject obj = data.get(i);
				LatLng ll = new LatLng(obj.getDouble("latitude"), obj
						.getDouble("longitude"));
				Bundle bd = new Bundle();
				// The whole store row travels inside the marker's extra Bundle under the key
				// "obj". onMarkerClick reads it back with that same key, so both places must agree
				// on the key.
				bd.putSerializable("obj", obj);
				OverlayOptions oo = new MarkerOptions().position(ll)
						.icon(bdGround).extraInfo(bd);
				mBaiduMap.addOverlay(oo);
			}
		}

		// 点击Marker后弹出门店信息窗口
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// 生成在地图中显示InfoWindow的布局
				View retval = LayoutInflater.from(P15Map.this).inflate(
						R.layout.layout_p15_window, null);
				TextView name = (TextView) retval
						.findViewById(R.id.p15_shop_name);
				TextView add = (TextView) retval
						.findViewById(R.id.p15_shop_add);
				TextView person = (TextView) retval
						.findViewById(R.id.p15_shop_person);
				TextView tel = (TextView) retval.findViewById(R.id.p15_shop_tel);
				Bundle info = marker.getExtraInfo();
				final JSONObject obj = (JSONObject) info.get("obj");
				name.setText(obj.getString("name"));
				add.setText(obj.getString("address"));
				person.setText("联系人："+obj.getString("telname"));
				tel.setText("Tel："+obj.getString("tel"));

				// Copied into a final local so the click listener below can capture it.
				final String id = obj.getString("id");
				retval.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(P16ShopDetailActivity.class, new String[] { "id", "goodId", "goodType" }, new Object[] { id, goodId, goodType });
					}
				});

				LatLng ll = marker.getPosition();
				// The -47 y-offset shifts the window upward from the marker's position so it sits
				// above the icon rather than over it.
				InfoWindow mInfoWindow = new InfoWindow(retval, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
	}

	public class MyMapLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy and coordinates come from the fix, but direction is a constant 100 and not
			// read from the location.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				//移动至指定点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// mLocClient is only created on the same-province branch, so it is null when the map was
		// positioned by geocoding.
		if (mLocClient != null)
			mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting this to null is what makes onReceiveLocation ignore fixes that arrive after the
		// map is gone.
		mMapView = null;
		super.onDestroy();
		// 回收 bitmap 资源
		if (bdGround != null)
			bdGround.recycle();
	}

	@Override
	protected void onResume() {
		// MapView must receive the activity's resume and pause calls to manage its own rendering.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
}
