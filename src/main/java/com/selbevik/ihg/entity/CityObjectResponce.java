/*
 * Response carrying a list of CityObject entries as its body, with the shared result fields.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class CityObjectResponce extends Response{
	private List<CityObject> body;

	public List<CityObject> getBody() {
		return body;
	}

	public void setBody(List<CityObject> body) {
		this.body = body;
	}
	
	

}
