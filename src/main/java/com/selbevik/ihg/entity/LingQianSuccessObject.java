/*
 * Result of a successful claim: the remaining coin count and the waiting position, both stored as
 * strings.
 */
package com.selbevik.ihg.entity;

public class LingQianSuccessObject {
    /**
     * Remaining coins as text. A caller must parse it before any numeric use.
     */
    private String coinRemainingNumber;

    private String waitingPosition;

    /**
     * Waiting position as text. Null until it is set.
     */
    public String getWaitingPosition() {
        return waitingPosition;
    }

    public void setWaitingPosition(String waitingPosition) {
        this.waitingPosition = waitingPosition;
    }

    public String getCoinRemainingNumber() {
        return coinRemainingNumber;
    }

    public void setCoinRemainingNumber(String coinRemainingNumber) {
        this.coinRemainingNumber = coinRemainingNumber;
    }
}
