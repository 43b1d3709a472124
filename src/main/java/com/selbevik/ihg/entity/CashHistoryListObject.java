/*
 * One cash record with cause, time string and amount, all strings, so the amount needs parsing
 * before arithmetic.
 */
package com.selbevik.ihg.entity;

/**
 * 现金记录
 */
public class CashHistoryListObject {

	private String cause;
	private String ctimestr;
	private String count;

	public String getCause() {
		return cause;
	}

	public String getCtimestr() {
		return ctimestr;
	}

	public String getCount() {
		return count;
	}
}
