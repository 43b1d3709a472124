/*
 * Response whose body is a list of CommonQuestion entries. Its toString shows only that list,
 * through each element's toString, and leaves out the inherited result code and message.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class CommonQuestionListObjectResponce extends Response {

    /**
     * 常见问题手册
     */
    private List<CommonQuestion> body;

    public List<CommonQuestion> getBody() {
        return body;
    }

    public void setBody(List<CommonQuestion> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CommonQuestionListObjectResponce{" +
                "body=" + body +
                '}';
    }
}
