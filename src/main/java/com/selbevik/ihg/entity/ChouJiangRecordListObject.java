/*
 * Plain data holder for one draw record: item id, name and thumbnail, period, bid and required
 * counts, reveal time, status, winner name and a list of the user's lucky numbers. Every scalar
 * field is a String, so any counts or times must be parsed by callers. Getters and setters only
 * store and return references. toString prints all ten fields, and the nested list prints through
 * each MyLuckNoObject's own toString.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ChouJiangRecordListObject {
	/**
	 * 图片url
	 */
	private String thumnailUrl;
	/**
	 * 期号
	 */
	private String period;
	/**
	 * 商品ID
	 */
	private String itemId;

	/**
	 * 商品名称
	 */
	private String itemName;

	/**
	 * 已出价
	 */
	private String attendNumber;

	/**
	 * 投资信息
	 */
	private String requiredNumber;

	/**
	 * 结束时间
	 */
	private String revealTime;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * Name of the winning user, kept as plain text.
	 */
	private String luckUserName;

	/**
	 * Unlike the other fields, this name starts with a capital letter. Its accessors are
	 * getMyLuckyNo and setMyLuckyNo, and it stays null until the setter is called.
	 */
	private List<MyLuckNoObject> MyLuckyNo;

	public String getAttendNumber() {
		return attendNumber;
	}

	public void setAttendNumber(String attendNumber) {
		this.attendNumber = attendNumber;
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

	public String getLuckUserName() {
		return luckUserName;
	}

	public void setLuckUserName(String luckUserName) {
		this.luckUserName = luckUserName;
	}

	public List<MyLuckNoObject> getMyLuckyNo() {
		return MyLuckyNo;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this qualifier.
	 */
	public void setMyLuckyNo(List<MyLuckNoObject> myLuckyNo) {
		MyLuckyNo = myLuckyNo;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getRequiredNumber() {
		return requiredNumber;
	}

	public void setRequiredNumber(String requiredNumber) {
		this.requiredNumber = requiredNumber;
	}

	public String getRevealTime() {
		return revealTime;
	}

	public void setRevealTime(String revealTime) {
		this.revealTime = revealTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getThumnailUrl() {
		return thumnailUrl;
	}

	public void setThumnailUrl(String thumnailUrl) {
		this.thumnailUrl = thumnailUrl;
	}

	/**
	 * String fields print inside single quotes and unset fields print as null. For example, an
	 * empty instance gives thumnailUrl='null'.
	 */
	@Override
	public String toString() {
		return "ChouJiangRecordListObject{" +
				"thumnailUrl='" + thumnailUrl + '\'' +
				", period='" + period + '\'' +
				", itemId='" + itemId + '\'' +
				", itemName='" + itemName + '\'' +
				", attendNumber='" + attendNumber + '\'' +
				", requiredNumber='" + requiredNumber + '\'' +
				", revealTime='" + revealTime + '\'' +
				", status='" + status + '\'' +
				", luckUserName='" + luckUserName + '\'' +
				", MyLuckyNo=" + MyLuckyNo +
				'}';
	}

	/**
	 * Declared as a non-static inner class, so each instance is tied to an enclosing
	 * ChouJiangRecordListObject. Code outside the outer class must create it with outer.new
	 * MyLuckNoObject().
	 */
	public class MyLuckNoObject {
		/**
		 * Lucky number and its time, both stored as strings without parsing.
		 */
		private String luckyNo;
		private String time;

		public String getLuckyNo() {
			return luckyNo;
		}

		public void setLuckyNo(String luckyNo) {
			this.luckyNo = luckyNo;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return "MyLuckNoObject{" +
					"luckyNo='" + luckyNo + '\'' +
					", time='" + time + '\'' +
					'}';
		}
	}
}
