/*
 * Response whose body is a list of GoodCategoryObject entries, with the shared result fields from
 * Response.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class GoodCategoryItemListObjectResponse extends Response{
	private List<GoodCategoryObject> body;

	public List<GoodCategoryObject> getBody() {
		return body;
	}

	public void setBody(List<GoodCategoryObject> body) {
		this.body = body;
	}

}
