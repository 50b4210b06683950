/*
 * Carries one product as plain string properties: id, type, name, price, rebatePrice, buyNum, the
 * extend1year and extend2year values and a url. Every value, numbers included, stays a string, so
 * a caller doing arithmetic must parse it first. The class is Serializable, so a whole instance
 * can go through Java serialization.
 */
package com.elrera.haguang.bean;

import java.io.Serializable;

public class P10Product implements Serializable {
	/**
	 * Kept fixed so serialized instances still load after a compatible change to the fields;
	 * changing it makes older serialized data fail to read.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String name;
	private String price;
	private String rebatePrice;
	private String buyNum;
	private String extend1year;
	private String extend2year;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return this.price;
	}

	public void setRebatePrice(String rebatePrice) {
		this.rebatePrice = rebatePrice;
	}

	public String getRebatePrice() {
		return this.rebatePrice;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getBuyNum() {
		return this.buyNum;
	}

	public void setExtend1year(String extend1year) {
		this.extend1year = extend1year;
	}

	public String getExtend1year() {
		return this.extend1year;
	}

	public void setExtend2year(String extend2year) {
		this.extend2year = extend2year;
	}

	public String getExtend2year() {
		return this.extend2year;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
