/*
 * Wraps a list of YunItemListObject entries as a Response body, and toString prints the body
 * through the list's toString, so a null body shows as body=null.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class YunItemListObjectResponse extends Response{
    private List<YunItemListObject> body;

    public List<YunItemListObject> getBody() {
        return body;
    }

    public void setBody(List<YunItemListObject> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "YunItemListObjectResponse{" +
                "body=" + body +
                '}';
    }
}
