/*
 * Lucky-user entry holding userName, period, itemName and itemId, all read-only strings with no
 * setters.
 */
package com.selbevik.ihg.entity;

/**
 * 幸运用户
 */
public class LuckUserListObject {

	private String userName;
	private String period;
	private String itemName;
	private String itemId;

	public String getUserName() {
		return userName;
	}

	public String getPeriod() {
		return period;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemId() {
		return itemId;
	}
}
