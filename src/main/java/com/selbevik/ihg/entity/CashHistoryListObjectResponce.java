/*
 * Holds the cash record list; getData returns null, not an empty list, when data was never set.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 现金记录列表（body 中的 data）
 */
public class CashHistoryListObjectResponce {

	private List<CashHistoryListObject> data;

	public List<CashHistoryListObject> getData() {
		return data;
	}
}
