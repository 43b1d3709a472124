/*
 * Wraps a list of LuckUserListObject entries. It does not extend Response, so it has no result
 * code or isSuccess.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class LuckUserListObjectResponse {
	private List<LuckUserListObject> body;

	public List<LuckUserListObject> getBody() {
		return body;
	}

	public void setBody(List<LuckUserListObject> body) {
		this.body = body;
	}

}
