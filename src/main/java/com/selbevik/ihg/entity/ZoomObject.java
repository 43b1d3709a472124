/*
 * A filter option that pairs a display name with a code. It is created empty for mapping or with
 * both values.
 */
package com.selbevik.ihg.entity;

/**
 * 筛选项
 */
public class ZoomObject {

	private String name;
	private String code;

	public ZoomObject() {
	}

	public ZoomObject(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
