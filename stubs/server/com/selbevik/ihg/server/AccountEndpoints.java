// Part of the stand-in for the app's backend server (see BackendServer): cash and coin records, withdrawal, recharge.
package com.selbevik.ihg.server;

/**
 * Endpoints of this area: getCashTiXiHistory, getCashTiXiHistoryDetail, submitCashTiXi,
 * getCoinHistory, getCoinHistoryDetail, recharge, alipayNotifyGoldRecharge (the cash and coin
 * job); the movements are the "coinHistory" and "cashHistory" rows Accounts writes.
 */
public class AccountEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
    }
}
