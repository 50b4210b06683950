/*
 * Holds one address record as thirteen String fields, each with a plain getter and setter and no
 * validation.
 */
package com.elrera.haguang.bean;

public class P32Bean {
	private String id;
	/**
	 * The region parts come as code and name pairs (pro_area/proname, city_area/cityname,
	 * area/areaname) that are set separately, so nothing keeps each pair consistent.
	 */
	private String pro_area;
	private String proname;
	private String city_area;
	private String cityname;
	private String area;
	private String areaname;
	private String address;
	private String name;
	/**
	 * zip_code and phone are kept as text, so leading zeros and any formatting survive.
	 */
	private String zip_code;
	private String phone;
	/**
	 * defaultflag is a String, not a boolean, so checks on it must compare exact text with equals.
	 */
	private String defaultflag;
	private String userid;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	/**
	 * Property names derived from these methods (proArea, zipCode, defaultFlag) differ from the
	 * underscore field names, so a mapper matching on field names and one matching on accessors
	 * see different keys.
	 */
	public void setProArea(String pro_area) {
		this.pro_area = pro_area;
	}

	public String getProArea() {
		return this.pro_area;
	}

	public void setProName(String proname) {
		this.proname = proname;
	}

	public String getProName() {
		return this.proname;
	}

	public void setCityArea(String city_area) {
		this.city_area = city_area;
	}

	public String getCityArea() {
		return this.city_area;
	}

	public void setCityName(String cityname) {
		this.cityname = cityname;
	}

	public String getCityName() {
		return this.cityname;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return this.area;
	}

	public void setAreaName(String areaname) {
		this.areaname = areaname;
	}

	public String getAreaName() {
		return this.areaname;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return this.address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setZipCode(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getZipCode() {
		return this.zip_code;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setDefaultFlag(String defaultflag) {
		this.defaultflag = defaultflag;
	}

	public String getDefaultFlag() {
		return this.defaultflag;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getUserId() {
		return this.userid;
	}
}
