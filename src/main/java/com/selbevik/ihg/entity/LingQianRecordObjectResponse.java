/*
 * Groups claim records into two lists of the same LingQianRecordObject type, one for received
 * records and one for waiting records, together with a claimable coin count and a total cash
 * amount, both stored as strings. It does not extend Response, so it carries no result code or
 * isSuccess.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class LingQianRecordObjectResponse {
    /**
     * 可领钱币
     */
    private String coinNumber;
    /**
     * 已领取记录
     */
    private List<LingQianRecordObject> receivedRecords;
    /**
     * 共领取红包
     */
    private String totalReceiveCash;
    /**
     * 待领记录
     */
    private List<LingQianRecordObject> waitingRecords;

    /**
     * Claimable coin count as text. It stays null until set.
     */
    public String getCoinNumber() {
        return coinNumber;
    }

    public void setCoinNumber(String coinNumber) {
        this.coinNumber = coinNumber;
    }

    /**
     * Received and waiting records share one element type. Only the field they are stored in tells
     * them apart.
     */
    public List<LingQianRecordObject> getReceivedRecords() {
        return receivedRecords;
    }

    public void setReceivedRecords(List<LingQianRecordObject> receivedRecords) {
        this.receivedRecords = receivedRecords;
    }

    /**
     * Total cash received, kept as a string, so it needs parsing before any arithmetic.
     */
    public String getTotalReceiveCash() {
        return totalReceiveCash;
    }

    public void setTotalReceiveCash(String totalReceiveCash) {
        this.totalReceiveCash = totalReceiveCash;
    }

    /**
     * Waiting records list. It stays null, not empty, when it was never set.
     */
    public List<LingQianRecordObject> getWaitingRecords() {
        return waitingRecords;
    }

    public void setWaitingRecords(List<LingQianRecordObject> waitingRecords) {
        this.waitingRecords = waitingRecords;
    }
}
