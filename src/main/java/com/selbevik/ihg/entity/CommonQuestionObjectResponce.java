/*
 * Response whose body is a single CommonQuestion. toString prints only the body, not the inherited
 * result code or message.
 */
package com.selbevik.ihg.entity;

public class CommonQuestionObjectResponce extends Response {

    /**
     * 常见问题手册
     */
    private CommonQuestion body;

    public CommonQuestion getBody() {
        return body;
    }

    public void setBody(CommonQuestion body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CommonQuestionObjectResponce{" +
                "body=" + body +
                '}';
    }
}
