/*
 * Wrapper for the feedback list; getData is null when data was never set.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 投诉建议列表
 */
public class ReCommentResponse {

	private List<ReComment> data;

	public List<ReComment> getData() {
		return data;
	}
}
