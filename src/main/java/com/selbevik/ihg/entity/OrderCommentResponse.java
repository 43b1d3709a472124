/*
 * Holds a list of OrderCommentListObject entries in a field named data. It does not extend
 * Response, so it has no result code or message.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class OrderCommentResponse {

	private List<OrderCommentListObject> data;

	public List<OrderCommentListObject> getData() {
		return data;
	}

	public void setData(List<OrderCommentListObject> data) {
		this.data = data;
	}

}
