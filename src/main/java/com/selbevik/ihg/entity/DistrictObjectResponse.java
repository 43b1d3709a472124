/*
 * Response carrying a list of DistrictObject entries as its body, on top of the inherited result
 * code and message.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class DistrictObjectResponse extends Response{
	/**
	 * 区县列表
	 */
	private List<DistrictObject> body;

	public List<DistrictObject> getBody() {
		return body;
	}

	public void setBody(List<DistrictObject> body) {
		this.body = body;
	}

	

}
