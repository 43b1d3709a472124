/*
 * Holds two int coin counts, a total and the count usable in one area, with getters, setters and a
 * toString. Both fields default to 0 until they are set.
 */
package com.selbevik.ihg.entity;

public class CoinSum {

	/**
	 * 可用乐币数量
	 */
	private int coinTotal;
	/**
	 * 领钱区可用乐币数量
	 */
	private int coinArea;

	public int getCoinTotal() {
		return coinTotal;
	}

	public int getCoinArea() {
		return coinArea;
	}

	public void setCoinTotal(int coinTotal) {
		this.coinTotal = coinTotal;
	}

	public void setCoinArea(int coinArea) {
		this.coinArea = coinArea;
	}

	@Override
	public String toString() {
		// Prints the counts without quotes because they are ints, for example CoinSum{coinTotal=0,
		// coinArea=0} for a new instance.
		return "CoinSum{" +
				"coinTotal=" + coinTotal +
				", coinArea=" + coinArea +
				'}';
	}
}
