/*
 * Base type for server replies. The result code and message live either in its own fields or in an
 * attached Head: when a head is set, getters read from it and setters write to both places.
 * isSuccess treats a code of 0 as success. Since resultCode starts at 0, a fresh Response with no
 * head reports success.
 */
package com.selbevik.ihg.entity;

public class Response {
    /**
     * Optional. While null, the local resultCode and resultMessage fields are the only source of
     * the result.
     */
    private Head head;
	/**
	 * 请求结果码
	 */
    private int resultCode = 0;

	/**
	 * 请求结果消息描述
	 */
    private String resultMessage = "";

    public Response() {
    }

    public Response(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
	/**
	 * 请求结果码
	 */
	public int getResultCode() {
		// With a head attached, the head's result wins over the local field. For example, local 0
		// and head result 3 gives 3.
		return head != null ? head.getResult() : resultCode;
	}
	/**
	 * 请求结果码
	 */
	public void setResultCode(int resultCode) {
		// Writing the local field too means that removing the head later with setHead(null) still
		// leaves this code readable.
		this.resultCode = resultCode;
		if (head != null) head.setResult(resultCode);
	}
	/**
	 * 请求结果消息描述
	 */
	public String getResultMessage() {
		return head != null ? head.getMessage() : resultMessage;
	}
	/**
	 * 请求结果消息描述
	 */
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
		if (head != null) head.setMessage(resultMessage);
	}
	/**
	 * 请求是否成功
	 */
	public boolean isSuccess() {
		// Success means exactly code 0. For example, code 1 or -1 gives false, and a new object
		// with no head gives true.
		return getResultCode() == 0;
	}

    public Head getHead() {
        return head;
    }

    /**
     * Does not copy the local code or message into the new head. For example, setResultCode(5)
     * then setHead(h) with h.getResult() equal to 0 makes isSuccess() return true.
     */
    public void setHead(Head head) {
        this.head = head;
    }
}
