/*
 * The keyword constructor builds a new entry whose id stays 0 until it is saved; no getter exposes
 * the id.
 */
package com.selbevik.ihg.entity;

/**
 * 搜索历史（DbUtils 保存在本地数据库，id 为自增主键）
 */
public class SearchHistory {

	private int id;
	private String keyword;

	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
