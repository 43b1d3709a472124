/*
 * Name and code pair for a district; the no-arg constructor leaves both null.
 */
package com.selbevik.ihg.entity;

/**
 * 城区
 */
public class DistrictObject {

	private String name;
	private String code;

	public DistrictObject() {
	}

	public DistrictObject(String name, String code) {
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
