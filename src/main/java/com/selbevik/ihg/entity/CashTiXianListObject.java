/*
 * One withdrawal record: id, statusName, delta, time and the zhiFuBaoAcc and zhiFuBaoName pair,
 * all read-only strings, so delta needs parsing before any arithmetic.
 */
package com.selbevik.ihg.entity;

/**
 * 提现记录
 */
public class CashTiXianListObject {

	private String id;
	private String statusName;
	private String delta;
	private String time;
	private String zhiFuBaoAcc;
	private String zhiFuBaoName;

	public String getId() {
		return id;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getDelta() {
		return delta;
	}

	public String getTime() {
		return time;
	}

	public String getZhiFuBaoAcc() {
		return zhiFuBaoAcc;
	}

	public String getZhiFuBaoName() {
		return zhiFuBaoName;
	}
}
