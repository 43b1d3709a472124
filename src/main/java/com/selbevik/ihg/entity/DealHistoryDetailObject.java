/*
 * Read-only order record with 19 string fields covering the order itself, its payment, the goods'
 * original prices, expressPrice and the receiver. Amounts, coin counts, status and times all stay
 * strings, so callers must parse them before comparing or adding, and any field that was never
 * filled stays null.
 */
package com.selbevik.ihg.entity;

/**
 * 订单
 */
public class DealHistoryDetailObject {

	private String id;
	private String name;
	private String time;
	private String status;
	private String payType;
	private String payMoney;
	private String payCoin;
	private String thumbnailUrl;
	/**
	 * The original prices sit beside the paid amounts payMoney and payCoin, each kept in both a
	 * money form and a coin form.
	 */
	private String goodsOrgPriceMoney;
	private String goodsOrgPriceCoin;
	private String expressPrice;
	private String receiverName;
	private String receiverContact;
	private String receiverAddress;
	private String goodsBusinessName;
	private String goodsOrgName;
	private String payId;
	private String payTime;
	private String closeTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getPayCoin() {
		return payCoin;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getGoodsOrgPriceMoney() {
		return goodsOrgPriceMoney;
	}

	public String getGoodsOrgPriceCoin() {
		return goodsOrgPriceCoin;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverContact() {
		return receiverContact;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getGoodsBusinessName() {
		return goodsBusinessName;
	}

	public String getGoodsOrgName() {
		return goodsOrgName;
	}

	public String getPayId() {
		return payId;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getCloseTime() {
		return closeTime;
	}
}
