/*
 * Data holder for one shop: identity, name, short and detailed descriptions, address, phone, rank
 * and rank count, distance, coordinates, display texts, a list of ShopItemListObject items, the
 * latest comment and the latest promotion. Every value except the item list is a String, so
 * numbers such as rank, distance, latitude and longitude must be parsed by callers. Two pairs of
 * accessors use names that differ from their fields: the HTML description accessors read and write
 * description, and the share-rate accessors read and write divided. The class has no toString,
 * equals or hashCode of its own.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class Shop {
	/**
	 * The only field that can be set at construction, through Shop(String).
	 */
	private String id;

	private String businessName;
    /**
     * Full text for display, reached through getFullTxt and setFullTxt.
     */
    private String fullTxt;
    /**商家介绍简短**/
	private String shopdescription;
	/**商家介绍详细**/
	private String description;
	/**距离**/
	private String distance;

	private String businessAddress;
	/**商家电话**/
	private String phone;
	/**共享积分**/
	private String divided;
	/**
	 * Thumbnail URL, stored as given with no format check.
	 */
	private String thumbnailUrl;
	/**商品评分**/
	private String rank;
	/**总评分人数**/
	private String rankPeopleNumber;
	/**纬度**/
	private String latitude;
	/**经度**/
	private String longitude;
    /**显示销量的**/
    private String salesTxt;

	/**
	 * Items offered by the shop. It stays null, not empty, until setItems is called.
	 */
	private List<ShopItemListObject> items;

	private String lastComment;//最新评论

	private String latestPromotion;//最新活动

	public void setFullTxt(String fullTxt) {
        this.fullTxt = fullTxt;
    }

    public void setSalesTxt(String salesTxt) {
        this.salesTxt = salesTxt;
    }

    public String getSalesTxt() {
        return salesTxt;
    }

    public String getFullTxt() {
        return fullTxt;
    }

    /**
     * Leaves every field null, including id.
     */
    public Shop() {
    }

	/**
	 * Sets only id. Every other field stays null until its setter is called.
	 */
	public Shop(String id) {
		this.id = id;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	/**
	 * Distance as text. It needs parsing before sorting shops by it.
	 */
	public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatestPromotion() {
		return latestPromotion;
	}

	public void setLatestPromotion(String latestPromotion) {
		this.latestPromotion = latestPromotion;
	}

	public String getShopdescription() {
		return shopdescription;
	}

	public void setShopdescription(String shopdescription) {
		this.shopdescription = shopdescription;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}


	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	/**
	 * Returns the field named description, not shopdescription. The two are separate values for
	 * the detailed and short texts.
	 */
	public String getHtmlDescription() {
		return description;
	}

	/**
	 * Writes the detailed description field. getShopdescription is unaffected.
	 */
	public void setHtmlDescription(String description) {
		this.description = description;
	}

	public List<ShopItemListObject> getItems() {
		return items;
	}

	public void setItems(List<ShopItemListObject> items) {
		this.items = items;
	}

	public String getLastComment() {
		return lastComment;
	}

	public void setLastComment(String lastComment) {
		this.lastComment = lastComment;
	}

	/**
	 * Coordinates are strings, so map or distance code must parse latitude and longitude first.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Rank and rank count are text. An average such as "4.5" must be parsed before any arithmetic.
	 */
	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getRankPeopleNumber() {
		return rankPeopleNumber;
	}

	public void setRankPeopleNumber(String rankPeopleNumber) {
		this.rankPeopleNumber = rankPeopleNumber;
	}

	/**
	 * Returns the field named divided. No separate share-rate field exists.
	 */
	public String getShareRate() {
		return divided;
	}

	/**
	 * Stores into divided, the same field that getShareRate reads.
	 */
	public void setShareRate(String divided) {
		this.divided = divided;
	}
}
