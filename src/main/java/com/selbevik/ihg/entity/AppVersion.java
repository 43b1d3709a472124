/*
 * Latest-version reply holding the version, download URL and description as read-only strings.
 */
package com.selbevik.ihg.entity;

/**
 * 最新版本（getAppLastVersion）
 */
public class AppVersion {

	private String version;
	private String downloadUrl;
	private String description;

	public String getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDescription() {
		return description;
	}
}
