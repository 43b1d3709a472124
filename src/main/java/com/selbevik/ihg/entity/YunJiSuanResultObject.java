/*
 * One calculation record: user name, time and a data string, read-only after field-name mapping.
 */
package com.selbevik.ihg.entity;

/**
 * 优购计算记录
 */
public class YunJiSuanResultObject {

	private String userName;
	private String time;
	private String data;

	public String getUserName() {
		return userName;
	}

	public String getTime() {
		return time;
	}

	public String getData() {
		return data;
	}
}
