/*
 * Holds an id, a name and a url as plain strings; the id is written through setID and read back
 * through getId.
 */
package com.elrera.haguang.bean;

public class P19producBean {
	private String id;
	private String name;
	private String url;

	public void setID(String id) {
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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
