/*
 * Wraps a single ShopCenter as the body of a Response subclass.
 */
package com.selbevik.ihg.entity;

public class ShopCenterDetailResponse extends Response {

    private ShopCenter body;

    public ShopCenter getBody() {
        return body;
    }

    public void setBody(ShopCenter body) {
        this.body = body;
    }

}
