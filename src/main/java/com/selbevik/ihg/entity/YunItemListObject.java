/*
 * One listed item: id, name, period, attendance count, required total, a single thumbnail address
 * plus a list of images, a page url and an area code, all as text except the list. Only the id can
 * be set after creation, and the rest comes from field-name mapping.
 */
package com.selbevik.ihg.entity;

import java.util.List;

/**
 * 优购商品
 */
public class YunItemListObject {

	private String itemId;
	private String itemName;
	private String period;
	/**
	 * Both counts are strings, so they must be parsed before they are compared or used to work out
	 * progress.
	 */
	private String attandanceNumber;
	private String requiredTotalNumber;
	private String thumbnailUrl;
	/**
	 * Each element carries one image address. The list stays null when the response does not have
	 * it.
	 */
	private List<ThumbnailUrls> thumbnailUrls;
	private String url;
	private String areaCode;

	public YunItemListObject() {
	}

	public YunItemListObject(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPeriod() {
		return period;
	}

	public String getAttandanceNumber() {
		return attandanceNumber;
	}

	public String getRequiredTotalNumber() {
		return requiredTotalNumber;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public List<ThumbnailUrls> getThumbnailUrls() {
		return thumbnailUrls;
	}

	public String getUrl() {
		return url;
	}

	public String getAreaCode() {
		return areaCode;
	}
}
