/*
 * Feedback entry with five read-only strings; RecommentListAdapter shows typeName, contents,
 * statusName and ctime but not process.
 */
package com.selbevik.ihg.entity;

/**
 * 投诉建议
 */
public class ReComment {

	private String typeName;
	private String contents;
	private String statusName;
	private String ctime;
	private String process;

	public String getTypeName() {
		return typeName;
	}

	public String getContents() {
		return contents;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getCtime() {
		return ctime;
	}

	public String getProcess() {
		return process;
	}
}
