/*
 * Pairs a name with its pcode string as plain properties, with no checks.
 */
package com.elrera.haguang.bean;

public class P33ListItem {
	private String name;
	private String pcode;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPcode() {
		return this.pcode;
	}
}
