/*
 * One page of a shop list as read from a response: the shops on this page and whether another page
 * follows.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 商家列表的一页
 */
public class ShopListResponse extends Response {
	private Body body;

	public Body getBody() {
		return body;
	}

	public static class Body {
		private List<Shop> data;
		/** 是否还有下一页 */
		private boolean hasNext;

		public List<Shop> getData() {
			return data;
		}

		public boolean isHasNext() {
			return hasNext;
		}
	}
}
