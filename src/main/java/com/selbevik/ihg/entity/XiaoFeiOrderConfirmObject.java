/*
 * A mutable holder for an order waiting for payment: its id, name, order number, creation time and
 * the money amounts, all kept as text. It can be created empty for field-name mapping, or with
 * only an id.
 */
package com.selbevik.ihg.entity;

/**
 * 待支付订单
 */
public class XiaoFeiOrderConfirmObject {

	private String id;
	private String name;
	private String orderNo;
	private String createTime;
	/**
	 * Amounts are strings, so any arithmetic needs parsing first, and a value absent from the
	 * response stays null.
	 */
	private String price;
	private String expressPrice;
	private String payMoney;
	private String obtainCoin;

	public XiaoFeiOrderConfirmObject() {
	}

	/**
	 * Sets only the id, and every other field stays null until its setter is called.
	 */
	public XiaoFeiOrderConfirmObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(String expressPrice) {
		this.expressPrice = expressPrice;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getObtainCoin() {
		return obtainCoin;
	}

	public void setObtainCoin(String obtainCoin) {
		this.obtainCoin = obtainCoin;
	}
}
