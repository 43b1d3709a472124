/*
 * A question with id, title and content; the list adapter shows only the title.
 */
package com.selbevik.ihg.entity;

/**
 * 常见问题
 */
public class CommonQuestion {

	private String id;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
