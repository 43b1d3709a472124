/*
 * Response whose body is a single CoinSum.
 */
package com.selbevik.ihg.entity;

public class CoinSumResponse extends Response {
	/**乐币*/
	private CoinSum body;

	public CoinSum getBody() {
		return body;
	}

	public void setBody(CoinSum body) {
		this.body = body;
	}
}
