/*
 * Holds the order list; getData is null rather than empty when data was never set.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 订单列表（body 中的 data）
 */
public class DealHistoryDetailListObjectResponce {

	private List<DealHistoryDetailObject> data;

	public List<DealHistoryDetailObject> getData() {
		return data;
	}
}
