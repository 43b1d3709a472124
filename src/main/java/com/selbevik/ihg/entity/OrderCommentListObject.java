/*
 * Order comment with creation time, contents and fraction, each a read-only string, so fraction
 * must be parsed before any numeric use.
 */
package com.selbevik.ihg.entity;

/**
 * 订单评论
 */
public class OrderCommentListObject {

	private String ctime;
	private String contents;
	private String fraction;

	public String getCtime() {
		return ctime;
	}

	public String getContents() {
		return contents;
	}

	public String getFraction() {
		return fraction;
	}
}
