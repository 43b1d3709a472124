/*
 * Holds one winner's details as strings: user name, city, purchase count, lucky number and reveal
 * time. It has getters, setters and a toString that prints all five fields.
 */
package com.selbevik.ihg.entity;

public class LuckUserObject {
	/**
	 * 用户名
	 */
	private String luckUerName; 
	
	/**
	 * 所在城市
	 */
	private String luckCity;
	
	/**
	 * 云购次数
	 */
	private String yunGouTimes;
	/**
	 * 幸运号码
	 */
	private String luckNo;
	
	/**
	 * 揭晓时间
	 */
	private String time;

	/**
	 * City of the winner, returned as stored.
	 */
	public String getLuckCity() {
		return luckCity;
	}

	public void setLuckCity(String luckCity) {
		this.luckCity = luckCity;
	}

	/**
	 * Lucky number kept as text, so leading zeros such as "007" survive.
	 */
	public String getLuckNo() {
		return luckNo;
	}

	public void setLuckNo(String luckNo) {
		this.luckNo = luckNo;
	}

	/**
	 * Accessor names follow the field's spelling luckUerName.
	 */
	public String getLuckUerName() {
		return luckUerName;
	}

	public void setLuckUerName(String luckUerName) {
		this.luckUerName = luckUerName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Purchase count as text. It needs parsing before any numeric comparison.
	 */
	public String getYunGouTimes() {
		return yunGouTimes;
	}

	public void setYunGouTimes(String yunGouTimes) {
		this.yunGouTimes = yunGouTimes;
	}

	@Override
	public String toString() {
		// Every field prints inside single quotes, and unset fields show as 'null'.
		return "LuckUserObject{" +
				"luckUerName='" + luckUerName + '\'' +
				", luckCity='" + luckCity + '\'' +
				", yunGouTimes='" + yunGouTimes + '\'' +
				", luckNo='" + luckNo + '\'' +
				", time='" + time + '\'' +
				'}';
	}
}
