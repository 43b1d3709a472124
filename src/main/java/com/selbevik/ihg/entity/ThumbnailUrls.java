/*
 * One image address, used as an element of an item's thumbnailUrls list.
 */
package com.selbevik.ihg.entity;

/**
 * 图片地址
 */
public class ThumbnailUrls {

	private String url;

	public String getUrl() {
		return url;
	}
}
