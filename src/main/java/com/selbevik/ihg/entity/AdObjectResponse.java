/*
 * Response whose body is a list of AdObject entries, alongside the inherited result code and
 * message.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class AdObjectResponse extends Response{
	private List<AdObject> body;

	public List<AdObject> getBody() {
		return body;
	}

	public void setBody(List<AdObject> body) {
		this.body = body;
	}
	
	

}
