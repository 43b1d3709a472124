/*
 * One coin record; CoinHistoryListAdapter shows typeName, time and delta as text, while id is not
 * displayed.
 */
package com.selbevik.ihg.entity;

/**
 * 金币记录
 */
public class CoinHistoryListObject {

	private String id;
	private String typeName;
	private String delta;
	private String time;

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDelta() {
		return delta;
	}

	public String getTime() {
		return time;
	}
}
