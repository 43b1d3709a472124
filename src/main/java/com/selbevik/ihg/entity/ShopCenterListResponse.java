/*
 * One page of shops: body.data holds the shops, and body.hasNext decides whether to ask for
 * another page; hasNext is false when never set.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 慧选铺列表的一页
 */
public class ShopCenterListResponse extends Response {
	private Body body;

	public Body getBody() {
		return body;
	}

	public static class Body {
		private List<ShopCenter> data;
		/** 是否还有下一页 */
		private boolean hasNext;

		public List<ShopCenter> getData() {
			return data;
		}

		public boolean isHasNext() {
			return hasNext;
		}
	}
}
