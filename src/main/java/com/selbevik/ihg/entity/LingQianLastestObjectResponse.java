/*
 * Wraps a list of LingQianLastestObject entries. Unlike most response types here, it does not
 * extend Response, so it has no result code, message or isSuccess.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class LingQianLastestObjectResponse {

    private List<LingQianLastestObject> body;

    public List<LingQianLastestObject> getBody() {
        return body;
    }

    public void setBody(List<LingQianLastestObject> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Prints only the list, using each element's own toString.
        return "LingQianLastestObjectResponse{" +
                "body=" + body +
                '}';
    }
}
