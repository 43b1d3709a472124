/*
 * Response carrying a list of BusinessType entries as its body, on top of the shared result
 * fields.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class BusinessTypeResponse extends Response{
	private List<BusinessType> body;

	public List<BusinessType> getBody() {
		return body;
	}

	public void setBody(List<BusinessType> body) {
		this.body = body;
	}
	
	

}
