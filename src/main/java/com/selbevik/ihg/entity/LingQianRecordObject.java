/*
 * Queue record holding a position, a time and a received cash amount, all as read-only strings.
 */
package com.selbevik.ihg.entity;

/**
 * 领钱排队记录
 */
public class LingQianRecordObject {

	private String position;
	private String time;
	private String receivedCash;

	public String getPosition() {
		return position;
	}

	public String getTime() {
		return time;
	}

	public String getReceivedCash() {
		return receivedCash;
	}
}
