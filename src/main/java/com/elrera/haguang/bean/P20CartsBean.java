/*
 * Holds one cart entry: an id, an ordertype code, a price, an originalPrice and a rebatePrice, an
 * amount, a goods list of string-to-string maps, and a check flag. The prices are boxed Doubles,
 * so an unset price is null and unboxing it throws. ordertype and amount start at 0.
 */
package com.elrera.haguang.bean;

import java.util.List;
import java.util.Map;

public class P20CartsBean {
	private String id;
	private int ordertype;
	private Double price;
	private Double originalPrice;
	private Double rebatePrice;
	private int amount;
	/**
	 * Assigned, not copied, so changes a caller makes to the list afterwards show through
	 * getGoodsList.
	 */
	private List<Map<String, String>> goodsList;
	/**
	 * Starts false and is read through getCheck rather than an is-style accessor.
	 */
	private boolean check;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getOrdertype() {
		return this.ordertype;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPrice() {
		return this.price;
	}

	public void setOriginalPrice(Double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Double getOriginalPrice() {
		return this.originalPrice;
	}

	public void setRebatePrice(Double rebatePrice) {
		this.rebatePrice = rebatePrice;
	}

	public Double getRebatePrice() {
		return this.rebatePrice;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return this.amount;
	}

	public void setGoodsList(List<Map<String, String>> goodsList) {
		this.goodsList = goodsList;
	}

	public List<Map<String, String>> getGoodsList() {
		return this.goodsList;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean getCheck() {
		return this.check;
	}
}
