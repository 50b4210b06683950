/*
 * Holds one goods record: id, goodsid, price, buyCount, goodstype, name, url and score. buyCount
 * is the only int. Price and score are strings, so they need parsing before any sum or comparison.
 * Any string left unset reads back null.
 */
package com.elrera.haguang.bean;

public class P27Bean {
	private String id;
	private String goodsid;
	private String price;
	private int buyCount;
	private String goodstype;
	private String name;
	private String url;
	private String score;

	public void setId(String id) {
		this.id = id;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsid() {
		return this.goodsid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return this.price;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public void setGoodstype(String goodstype) {
		this.goodstype = goodstype;
	}

	public String getGoodstype() {
		return this.goodstype;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return this.score;
	}
}
