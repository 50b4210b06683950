/*
 * Holds one record's id, three Double prices and a list of P19producBean entries, with a getter
 * and setter for each field and no checks.
 */
package com.elrera.haguang.bean;

import java.util.List;

public class P19Bean {
	private String id;
	/**
	 * The prices are boxed Doubles and start as null, so callers that unbox them must check for
	 * null first.
	 */
	private Double price;
	private Double original_price;
	private Double rebate_price;
	private List<P19producBean> producList;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPrice() {
		return this.price;
	}

	public void setOriginalPrice(Double original_price) {
		this.original_price = original_price;
	}

	public Double getOriginalPrice() {
		return this.original_price;
	}

	public void setRebatePrice(Double rebate_price) {
		this.rebate_price = rebate_price;
	}

	public Double getRebatePrice() {
		return this.rebate_price;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getProductList.
	 */
	public void setProductList(List<P19producBean> producList) {
		this.producList = producList;
	}

	public List<P19producBean> getProductList() {
		return this.producList;
	}
}
