/*
 * Wraps one YunDealObject as the body of a Response; toString prints just that body through its
 * own toString.
 */
package com.selbevik.ihg.entity;

public class YunDealObjectResponse extends Response{
    private YunDealObject body;

    public YunDealObject getBody() {
        return body;
    }

    public void setBody(YunDealObject body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "YunDealObjectResponse{" +
                "body=" + body +
                '}';
    }
}
