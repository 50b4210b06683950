/*
 * Holds a plain get/set record of two int codes, titleType and type, with titleName and typeName
 * beside them and a message string. No setter checks a code or keeps it in step with its name, and
 * unset codes read back as 0.
 */
package com.elrera.haguang.bean;

public class Fapiao {
	private int titleType;
	private int type;
	private String message;
	private String titleName;
	private String typeName;

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public int getTitleType() {
		return this.titleType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getTitleName() {
		return this.titleName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return this.typeName;
	}
}
