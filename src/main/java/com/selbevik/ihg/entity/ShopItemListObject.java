/*
 * Goods item with eleven string fields and a nested Shop. Only itemId and shop have setters, so
 * just those two can change after the item is filled in. Prices, discount and sold count stay
 * strings and need parsing before arithmetic.
 */
package com.selbevik.ihg.entity;

/**
 * 商品
 */
public class ShopItemListObject {

	private String itemId;
	private String itemName;
	private String itemType;
	private String goodsType;
	private String thumbnailUrl;
	private String summary;
	private String payType;
	private String newPrice;
	private String oldPrice;
	private String discount;
	private String saledNumber;
	private Shop shop;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getPayType() {
		return payType;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getSaledNumber() {
		return saledNumber;
	}

	public Shop getShop() {
		return shop;
	}

	/**
	 * Replaces the whole Shop reference; the object passed in is shared, not copied.
	 */
	public void setShop(Shop shop) {
		this.shop = shop;
	}
}
