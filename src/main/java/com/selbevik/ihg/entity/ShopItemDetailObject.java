/*
 * Describes one shop item in detail. Unlike the wrappers that carry a body field, it is itself a
 * Response subclass, so the item fields sit beside whatever Response holds. It groups pricing,
 * sales and payment text, shipping cost, a rating, gallery images and the owning Shop. Accessors
 * only store and return values; nothing keeps shopId and the nested shop in step, and no price is
 * derived from another. toString flattens every field, nesting the image list and the shop through
 * their own toString.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ShopItemDetailObject extends Response {
    private String itemId;
    private String itemName;
    private String itemType;

    /**
     * Prices and the discount are Strings, so a value such as "19.90" must be parsed before any
     * arithmetic, and null means it was never set.
     */
    private String currentPrice;
    private String oldPrice;
    private String payType;
    /**
     * saledNumber is held as a String, so a sales count of 120 is stored as "120" and must be
     * parsed before it can be compared or summed.
     */
    private String saledNumber;
    private String thumbnailUrl;
    private String goodsType;
    private String summary;
    private String detail;
    private String payId;
    private String orderTime;

    /**
     * goldCount, rank and expressPrice are primitives, so an unset value reads as 0 or 0.0 rather
     * than null, which makes a missing value indistinguishable from a real zero.
     */
    private int goldCount;
    private String lastComment;
    /**
     * rank and expressPrice are float, so decimal amounts such as 0.1 are held only approximately
     * in binary floating point.
     */
    private float rank;
    private float expressPrice;
    private String expressType;
    /**
     * shopId is independent of the shop field further down: setting one does not update the other,
     * so the two can disagree.
     */
    private String shopId;
    private String newPrice;
    private String discount;
    /**
     * The setter keeps the caller's list rather than a copy, so later edits to it are visible
     * through getThumbnailUrls; null is stored as given.
     */
    private List<ThumbnailUrls> thumbnailUrls;

    public List<ThumbnailUrls> getThumbnailUrls() {
        return thumbnailUrls;
    }

    public void setThumbnailUrls(List<ThumbnailUrls> thumbnailUrls) {
        this.thumbnailUrls = thumbnailUrls;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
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

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSaledNumber() {
        return saledNumber;
    }

    public void setSaledNumber(String saledNumber) {
        this.saledNumber = saledNumber;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public float getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(float expressPrice) {
        this.expressPrice = expressPrice;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public String getLastComment() {
        return lastComment;
    }

    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }


    /**
     * Part of the same record despite being declared after the accessors; toString prints it last,
     * as the nested Shop's own text.
     */
    private Shop shop;

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    @Override
    public String toString() {
        // Numeric fields print unquoted and String fields quoted, and a null image list or shop
        // prints as null.
        return "ShopItemDetailObject{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemType='" + itemType + '\'' +
                ", currentPrice='" + currentPrice + '\'' +
                ", oldPrice='" + oldPrice + '\'' +
                ", payType='" + payType + '\'' +
                ", saledNumber='" + saledNumber + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", summary='" + summary + '\'' +
                ", detail='" + detail + '\'' +
                ", payId='" + payId + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", goldCount=" + goldCount +
                ", lastComment='" + lastComment + '\'' +
                ", rank=" + rank +
                ", expressPrice=" + expressPrice +
                ", expressType='" + expressType + '\'' +
                ", shopId='" + shopId + '\'' +
                ", newPrice='" + newPrice + '\'' +
                ", discount='" + discount + '\'' +
                ", thumbnailUrls=" + thumbnailUrls +
                ", shop=" + shop +
                '}';
    }
}
