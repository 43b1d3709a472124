/*
 * Summary numbers for the claim feature: total cash, received-user count, attending-user count,
 * last position and an attending-header count. All five are stored as strings, so callers parse
 * them before any arithmetic. Getters and setters only pass values through, and toString prints
 * all five fields inside quotes.
 */
package com.selbevik.ihg.entity;

public class LingQianSummaryObject {
    /**
     * 已领取红包
     */
    private String totalCashNumber;

    /**
     * 领取人数
     */
    private String receivedUserNumber;

    /**
     * 参与人数
     */
    private String attandUserNumber;

    /**
     * 最新位置
     */
    private String lastPostion;

    /**
     * 参与头像
     */
    private String attandUserHeaderNumber;

    /**
     * Attending-header count as stored text. Null until it is set.
     */
    public String getAttandUserHeaderNumber() {
        return attandUserHeaderNumber;
    }

    public void setAttandUserHeaderNumber(String attandUserHeaderNumber) {
        this.attandUserHeaderNumber = attandUserHeaderNumber;
    }

    /**
     * Attending user count. It is a separate field from receivedUserNumber, so the two can differ.
     */
    public String getAttandUserNumber() {
        return attandUserNumber;
    }

    public void setAttandUserNumber(String attandUserNumber) {
        this.attandUserNumber = attandUserNumber;
    }

    /**
     * Accessor names keep the field's spelling lastPostion, so any code matching by name must use
     * that spelling.
     */
    public String getLastPostion() {
        return lastPostion;
    }

    public void setLastPostion(String lastPostion) {
        this.lastPostion = lastPostion;
    }

    /**
     * Received-user count, kept as text.
     */
    public String getReceivedUserNumber() {
        return receivedUserNumber;
    }

    public void setReceivedUserNumber(String receivedUserNumber) {
        this.receivedUserNumber = receivedUserNumber;
    }

    /**
     * Total cash as text, for example "120", which needs parsing before it can be summed.
     */
    public String getTotalCashNumber() {
        return totalCashNumber;
    }

    public void setTotalCashNumber(String totalCashNumber) {
        this.totalCashNumber = totalCashNumber;
    }

    @Override
    public String toString() {
        // For a new instance every field prints as 'null' inside quotes, for example
        // totalCashNumber='null'.
        return "LingQianSummaryObject{" +
                "totalCashNumber='" + totalCashNumber + '\'' +
                ", receivedUserNumber='" + receivedUserNumber + '\'' +
                ", attandUserNumber='" + attandUserNumber + '\'' +
                ", lastPostion='" + lastPostion + '\'' +
                ", attandUserHeaderNumber='" + attandUserHeaderNumber + '\'' +
                '}';
    }
}
