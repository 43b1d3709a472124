/*
 * Response whose body is a list of CoinHistoryListObject entries. Success is read through the
 * inherited isSuccess check.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class CoinHistoryListObjectResponce extends Response {
    /**
     * 金币列表
     */
    private List<CoinHistoryListObject> body;

    public List<CoinHistoryListObject> getBody() {
        return body;
    }

    public void setBody(List<CoinHistoryListObject> body) {
        this.body = body;
    }
}
