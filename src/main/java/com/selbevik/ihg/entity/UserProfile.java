/*
 * Holds a user's account summary as counts and balances, with plain accessors and a toString that
 * prints every field for logging.
 */
package com.selbevik.ihg.entity;

public class UserProfile {
    /**
     * The int fields default to 0 when unset, so a profile that was never filled in looks the same
     * as one with zero unpaid deals and zero unused coupons.
     */
    private int lingQianTotalNumber;
    private int unpaidDealNumber;
    private int coinBalance;
    private int unusedCouponNumber;
    /**
     * cashBalance is a double, so decimal amounts such as 0.1 are held only approximately and sums
     * can show tiny rounding errors; for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double cashBalance;

    public double getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(double cashBalance) {
        this.cashBalance = cashBalance;
    }

    public int getCoinBalance() {
        return coinBalance;
    }

    public void setCoinBalance(int coinBalance) {
        this.coinBalance = coinBalance;
    }

    public int getLingQianTotalNumber() {
        return lingQianTotalNumber;
    }

    public void setLingQianTotalNumber(int lingQianTotalNumber) {
        this.lingQianTotalNumber = lingQianTotalNumber;
    }

    public int getUnpaidDealNumber() {
        return unpaidDealNumber;
    }

    public void setUnpaidDealNumber(int unpaidDealNumber) {
        this.unpaidDealNumber = unpaidDealNumber;
    }

    public int getUnusedCouponNumber() {
        return unusedCouponNumber;
    }

    public void setUnusedCouponNumber(int unusedCouponNumber) {
        this.unusedCouponNumber = unusedCouponNumber;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "lingQianTotalNumber=" + lingQianTotalNumber +
                ", unpaidDealNumber=" + unpaidDealNumber +
                ", coinBalance=" + coinBalance +
                ", unusedCouponNumber=" + unusedCouponNumber +
                ", cashBalance=" + cashBalance +
                '}';
    }
}
