/*
 * Version check reply holding the new version and its download address as read-only strings.
 */
package com.selbevik.ihg.entity;

/**
 * 版本检查结果（checkVersion）
 */
public class AppVersionObject {

	private String newVersion;
	private String downloadAddress;

	public String getNewVersion() {
		return newVersion;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}
}
