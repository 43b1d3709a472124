/*
 * Holds a shop search result as read from a response, with the found shops inside a nested body.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 商家搜索结果
 */
public class ShopResponse extends Response {
	private Body body;

	public Body getBody() {
		return body;
	}

	public static class Body {
		private List<Shop> data;

		public List<Shop> getData() {
			return data;
		}
	}
}
