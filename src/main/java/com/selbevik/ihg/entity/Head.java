/*
 * Unlike most entities here it has setters, so code can build a header or change its result and
 * message.
 */
package com.selbevik.ihg.entity;

/**
 * 应答头：result 0 为成功，大于 0 时 message 说明原因
 */
public class Head {

	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
