/*
 * Wraps a list of YunLuckAttandUserListObject entries as the body of a Response; setBody stores
 * the given list reference as is.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class YunLuckAttandUserListObjectResponce  extends  Response{

    private List<YunLuckAttandUserListObject> body;

    public List<YunLuckAttandUserListObject> getBody() {
        return body;
    }

    public void setBody(List<YunLuckAttandUserListObject> body) {
        this.body = body;
    }
}
