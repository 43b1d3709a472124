/*
 * Carries a list of ZoomObject entries as the body of a Response subclass.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ZoomObjectResponce extends Response {


    private List<ZoomObject> body;

    public List<ZoomObject> getBody() {
        return body;
    }

    public void setBody(List<ZoomObject> body) {
        this.body = body;
    }
}
