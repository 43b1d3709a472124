/*
 * Response whose body is a list of ChouJiangRecordListObject records, alongside the inherited
 * result code and message.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class ChouJiangRecordListObjectResponce extends Response {
    /**
     * 中奖纪录列表
     */
    private List<ChouJiangRecordListObject> body;

    public List<ChouJiangRecordListObject> getBody() {
        return body;
    }

    public void setBody(List<ChouJiangRecordListObject> body) {
        this.body = body;
    }
}
