/*
 * Carries a list of ShopCenter records as the body of a Response subclass.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ShopCenterResponse extends Response {
    private List<ShopCenter> body;

    public List<ShopCenter> getBody() {
        return body;
    }

    public void setBody(List<ShopCenter> body) {
        this.body = body;
    }
}
