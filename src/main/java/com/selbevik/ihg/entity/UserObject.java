/*
 * A user's id and name, read-only, so they are filled only by field-name mapping.
 */
package com.selbevik.ihg.entity;

/**
 * 登录用户
 */
public class UserObject {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
