/*
 * Read-only ad record: an id, a url and three jump fields, all strings exposed through getters
 * only.
 */
package com.selbevik.ihg.entity;

/**
 * 广告
 */
public class AdObject {

	private String id;
	private String url;
	private String jumpType;
	private String jumpPageTag;
	private String jumpData1;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getJumpPageTag() {
		return jumpPageTag;
	}

	public String getJumpData1() {
		return jumpData1;
	}
}
