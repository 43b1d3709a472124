/*
 * Carries one UserObject as the body of a Response subclass.
 */
package com.selbevik.ihg.entity;

public class UserObjectResponse extends Response{
    private UserObject body;

    public UserObject getBody() {
        return body;
    }

    public void setBody(UserObject body) {
        this.body = body;
    }
}
