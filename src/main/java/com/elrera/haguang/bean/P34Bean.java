/*
 * Holds a record as eight string properties: id, name, price, url, question, answer, answerTime
 * and createTime. Nothing is parsed or checked, so a time or a price reads back exactly as the
 * caller set it. Any field never set reads back null.
 */
package com.elrera.haguang.bean;

public class P34Bean {
	private String id;
	private String name;
	private String price;
	/**
	 * Null until setAnswer is called, so code showing it must expect that.
	 */
	private String answer;
	private String question;
	private String answerTime;
	private String createTime;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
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

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return this.answer;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return this.question;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswerTime() {
		return this.answerTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
