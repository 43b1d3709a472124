/*
 * Holds a user's profile for the claim feature: two lists of Position entries (latest positions
 * and lucky positions) and four string values for received coins, received money, available coins
 * and remaining queue count. Every count is kept as a String, so callers must parse any number
 * they need. Accessors only store and return references, so a list passed to a setter is the same
 * list later returned. toString prints every field, and the lists print through Position.toString.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class LingQianMyProfile {
    /**
     * 最新领钱信息
     */
    private List<Position> lastestPosition;

    /**
     * 已领钱币
     */
    private String receivedCoin;

    /**
     * 总共领取的红包
     */
    private String receivedMoney;

    /**
     * 可以领钱币
     */
    private String availableLingQianCoin;

    /**
     * 幸运位置
     */
    private List<Position> luckPositions;

    /**
     * 剩余排队次数
     */
    private String remainQueueNumber;

    /**
     * Available coin count, returned exactly as stored. Null until it is set.
     */
    public String getAvailableLingQianCoin() {
        return availableLingQianCoin;
    }

    public void setAvailableLingQianCoin(String availableLingQianCoin) {
        this.availableLingQianCoin = availableLingQianCoin;
    }

    /**
     * Latest positions use the same Position type as luckPositions, so both lists hold elements
     * with a single string position.
     */
    public List<Position> getLastestPosition() {
        return lastestPosition;
    }

    public void setLastestPosition(List<Position> lastestPosition) {
        this.lastestPosition = lastestPosition;
    }

    /**
     * Lucky positions list. It stays null, not empty, when never set.
     */
    public List<Position> getLuckPositions() {
        return luckPositions;
    }

    public void setLuckPositions(List<Position> luckPositions) {
        this.luckPositions = luckPositions;
    }

    public String getReceivedCoin() {
        return receivedCoin;
    }

    public void setReceivedCoin(String receivedCoin) {
        this.receivedCoin = receivedCoin;
    }

    public String getReceivedMoney() {
        return receivedMoney;
    }

    public void setReceivedMoney(String receivedMoney) {
        this.receivedMoney = receivedMoney;
    }

    /**
     * Remaining queue count as text, for example "3", which a caller needs to parse before
     * comparing.
     */
    public String getRemainQueueNumber() {
        return remainQueueNumber;
    }

    public void setRemainQueueNumber(String remainQueueNumber) {
        this.remainQueueNumber = remainQueueNumber;
    }

    /**
     * Lists print through each element's toString, for example [Position{position='5'}], and
     * string fields print inside quotes.
     */
    @Override
    public String toString() {
        return "LingQianMyProfile{" +
                "lastestPosition=" + lastestPosition +
                ", receivedCoin='" + receivedCoin + '\'' +
                ", receivedMoney='" + receivedMoney + '\'' +
                ", availableLingQianCoin='" + availableLingQianCoin + '\'' +
                ", luckPositions=" + luckPositions +
                ", remainQueueNumber='" + remainQueueNumber + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so every instance needs an enclosing LingQianMyProfile. Outside code
     * creates it with profile.new Position().
     */
    public class Position {
        /**
         * 位置
         */
        private String position;

        /**
         * The position is a String, so ordering by it compares text unless it is parsed first.
         */
        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "position='" + position + '\'' +
                    '}';
        }
    }
}
