// Part of the stand-in for the app's backend server (see BackendServer): deals and their payment.
package com.selbevik.ihg.server;

/**
 * Endpoints of this area: submitDeal, goldPayment, payByCash, getDealHistoryDetail, cancelOrder,
 * wxPrepay, alipayNotify (the shop-order and exchange-buy jobs); orders go in "orders" (status as
 * CommUtil.getStatusNameFromCode: 1 待支付, 2 已支付, 3 已发货, 4 已完成, 5 已取消), coin and cash movements
 * through Accounts.
 */
public class OrderEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
    }
}
