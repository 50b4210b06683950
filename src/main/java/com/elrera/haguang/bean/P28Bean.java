/*
 * Holds one entry with an id, an int amount and order type, Double price and rebate price, a
 * String original price, a checked flag and a list of P19producBean items, each reached through a
 * plain getter and setter.
 */
package com.elrera.haguang.bean;

import java.util.List;

public class P28Bean {

	/**
	 * amount and ordertype are primitives and read as 0 until set.
	 */
	private int amount;
	private String id;
	private int ordertype;
	private Double price;
	private Double rebate_price;
	/**
	 * original_price is a String here, unlike the Double prices, so it must be parsed before any
	 * arithmetic with them.
	 */
	private String original_price;
	/**
	 * Starts as false, so getChecked returns false until set; setChecked(null) stores null, and
	 * unboxing that throws NullPointerException.
	 */
	private Boolean isChecked = false;
	/**
	 * Package access rather than private, so classes in this package can read or replace the list
	 * directly.
	 */
	List<P19producBean> produceBeans;

	public void setProduceBeans(List<P19producBean> produceBeans) {
		this.produceBeans = produceBeans;
	}

	public List<P19producBean> getProduceBeans(){
		return produceBeans;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPrice() {
		return this.price;
	}

	public void setRebatePrice(Double rebate_price) {
		this.rebate_price = rebate_price;
	}

	public Double getRebatePrice() {
		return this.rebate_price;
	}

	public void setOriginalPrice(String original_price) {
		this.original_price = original_price;
	}

	public String getOriginalPrice() {
		return this.original_price;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getOrdertype() {
		return this.ordertype;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return this.amount;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public void setChecked(Boolean ischecked) {
		this.isChecked = ischecked;
	}

	public Boolean getChecked() {
		return this.isChecked;
	}
}
