/*
 * The result of taking part, held as text fields: order id, period, item name, coin amount and
 * time.
 */
package com.selbevik.ihg.entity;

/**
 * 优购参与结果
 */
public class YunDealObject {

	private String orderId;
	private String period;
	private String itemName;
	private String transactionCoin;
	private String time;

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Only period and item name can be changed after creation. The other fields are filled by
	 * field-name mapping.
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getTransactionCoin() {
		return transactionCoin;
	}

	public String getTime() {
		return time;
	}
}
