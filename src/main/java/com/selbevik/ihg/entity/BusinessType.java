/*
 * Name and code pair for a business category; the no-arg constructor leaves both null.
 */
package com.selbevik.ihg.entity;

/**
 * 商家类别
 */
public class BusinessType {

	private String name;
	private String code;

	public BusinessType() {
	}

	public BusinessType(String name, String code) {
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
