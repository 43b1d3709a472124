/*
 * Wraps a list of ShopItemListObject entries as the body of a Response, and toString shows only
 * that body, using the list's own toString.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ShopItemListObjectResponse extends Response{

    private List<ShopItemListObject> body;

    public List<ShopItemListObject> getBody() {
        return body;
    }

    public void setBody(List<ShopItemListObject> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ShopItemListObjectResponse{" +
                "body=" + body +
                '}';
    }
}
