/*
 * One participation record: user name, IP address text, how many times the user took part, and the
 * time, all strings with getters only.
 */
package com.selbevik.ihg.entity;

/**
 * 优购参与记录
 */
public class YunLuckAttandUserListObject {

	private String userName;
	private String ip;
	private String attendanceTimes;
	private String time;

	public String getUserName() {
		return userName;
	}

	public String getIp() {
		return ip;
	}

	public String getAttendanceTimes() {
		return attendanceTimes;
	}

	public String getTime() {
		return time;
	}
}
