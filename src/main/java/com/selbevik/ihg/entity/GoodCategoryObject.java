/*
 * Goods category with id, name and sort; sort is a string and stays null when the two-argument
 * constructor is used.
 */
package com.selbevik.ihg.entity;

/**
 * 商品分类
 */
public class GoodCategoryObject {

	private String id;
	private String name;
	private String sort;

	public GoodCategoryObject() {
	}

	public GoodCategoryObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSort() {
		return sort;
	}
}
