/*
 * Track point message carrying only its time, as a string.
 */
package com.selbevik.ihg.entity;

/**
 * 地图轨迹点消息
 */
public class MessageVo {

	private String msgTime;

	public String getMsgTime() {
		return msgTime;
	}
}
