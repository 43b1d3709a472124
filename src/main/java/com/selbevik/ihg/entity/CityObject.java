/*
 * City name and code pair; CityListAdapter shows only the name, and the no-arg constructor leaves
 * both null.
 */
package com.selbevik.ihg.entity;

/**
 * 城市
 */
public class CityObject {

	private String cityName;
	private String cityCode;

	public CityObject() {
	}

	public CityObject(String cityName, String cityCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}
}
