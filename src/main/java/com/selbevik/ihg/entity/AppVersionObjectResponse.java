/*
 * Response whose body is a single AppVersionObject rather than a list, with the inherited result
 * code and message.
 */
package com.selbevik.ihg.entity;

public class AppVersionObjectResponse extends Response {

    private AppVersionObject body;

    public AppVersionObject getBody() {
        return body;
    }

    public void setBody(AppVersionObject body) {
        this.body = body;
    }
}
