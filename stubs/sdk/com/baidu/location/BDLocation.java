// Stand-in for the Baidu location SDK (a device): one location report.
package com.baidu.location;

/**
 * Values are fixed at construction here, while the SDK's class also has setters for them.
 */
public class BDLocation {

	private final String province;
	private final String city;
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(String province, String city, double latitude, double longitude, float radius) {
		this.province = province;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
