/*
 * Read-only delivery address with six string fields; the no-arg constructor leaves all of them
 * null.
 */
package com.selbevik.ihg.entity;

/**
 * 收货地址；addressId 为 "-1" 表示“增加收货地址”
 */
public class AddressObject {

	private String addressId;
	private String receiver;
	private String mobile;
	private String address;
	private String defAddr;
	private String zip;

	public AddressObject() {
	}

	/**
	 * Sets only receiver and id, as for the "-1" placeholder row; mobile, address, defAddr and zip
	 * stay null.
	 */
	public AddressObject(String receiver, String addressId) {
		this.receiver = receiver;
		this.addressId = addressId;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getDefAddr() {
		return defAddr;
	}

	public String getZip() {
		return zip;
	}
}
