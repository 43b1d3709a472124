// Part of the stand-in for the app's backend server (see BackendServer): cash and coin records, withdrawal, recharge.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's withdrawals, coin movements and coin recharges. Movements of coins and
 * cash are the "coinHistory" and "cashHistory" rows Accounts writes (deals, payments, queue
 * entries, draw shares, recharges, withdrawals); a coin row may carry the areaCode of the shop
 * centre whose coins it moved. Withdrawals are "cashWithdrawals" (id, userId, delta = yuan
 * taken, time, zhiFuBaoAcc, zhiFuBaoName, status "1" 审核中, "2" 已到账, "3" 已退回, statusName);
 * coin recharges are "recharges" (id, userId, orderNo, coins, payMoney = coins x 0.1 yuan,
 * status "unpaid" or "paid", time, payTime).
 * <ul>
 * <li>getCashTiXiHistory.html (userId, pageNo, pageSize; signed in): the user's withdrawals,
 * latest first, as {hasNext, data: [CashTiXianListObject]} (id, statusName, delta, time,
 * zhiFuBaoAcc, zhiFuBaoName).</li>
 * <li>getCashTiXiHistoryDetail.html (historyId; signed in): one of them.</li>
 * <li>submitCashTiXi.html (userId, delta, zhiFuBaoAcc, zhiFuBaoName; signed in): takes delta
 * yuan from the cash balance (refused with 剩余金额不足 when too little) and records the
 * withdrawal as 审核中.</li>
 * <li>getCoinHistory.html (userId, areaCode, pageNo, pageSize; signed in): the user's coin
 * movements (of the area when areaCode is given), latest first, as [CoinHistoryListObject] (id,
 * typeName, delta, time).</li>
 * <li>getCoinHistoryDetail.html (historyId; signed in): one of them.</li>
 * <li>recharge.html (money = the coins to buy, rechargeType "gold", useBalance "Y" to pay from
 * the cash balance; signed in): a recharge order, unpaid, or paid at once from the cash balance
 * (the coins are added). Answers XiaoFeiOrderConfirmObject (id, name, orderNo, createTime,
 * price, payMoney, obtainCoin).</li>
 * <li>alipayNotifyGoldRecharge.html (Alipay's notice, not the app's: out_trade_no = orderNo,
 * trade_status, total_fee): an unpaid recharge paid outside becomes paid and its coins are
 * added. Answers "success".</li>
 * </ul>
 */
public class AccountEndpoints extends Endpoints {
    static final String[] TI_XIAN = { "id", "statusName", "delta", "time", "zhiFuBaoAcc", "zhiFuBaoName" };
    static final String[] COIN_ROW = { "id", "typeName", "delta", "time" };
    /** The price of one coin in yuan. */
    static final BigDecimal COIN_PRICE = new BigDecimal("0.1");

    @Override
    protected void register(Routes routes) {
        routes.on("getCashTiXiHistory", this::getCashTiXiHistory);
        routes.on("getCashTiXiHistoryDetail", this::getCashTiXiHistoryDetail);
        routes.on("submitCashTiXi", this::submitCashTiXi);
        routes.on("getCoinHistory", this::getCoinHistory);
        routes.on("getCoinHistoryDetail", this::getCoinHistoryDetail);
        routes.on("recharge", this::recharge);
        routes.on("alipayNotifyGoldRecharge", this::alipayNotifyGoldRecharge);
    }

    private Object getCashTiXiHistory(Req q) {
        JsonObject user = q.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : latestFirst(store.where("cashWithdrawals", "userId", Json.str(user, "id")))) {
            rows.add(Json.pick(w, TI_XIAN));
        }
        return pageBody(rows, q, 20);
    }

    private Object getCashTiXiHistoryDetail(Req q) {
        JsonObject user = q.user();
        return Json.pick(own(user, "cashWithdrawals", q.required("historyId", "缺少提现记录"), "没有这条提现记录"), TI_XIAN);
    }

    private Object submitCashTiXi(Req q) {
        JsonObject user = q.user();
        BigDecimal delta = q.number("delta", "请输入正确的提现金额");
        if (delta.signum() <= 0 || delta.scale() > 2) {
            throw new Refusal("请输入正确的提现金额");
        }
        Accounts.cash(store, user, delta.negate(), "提现", "剩余金额不足");
        JsonObject w = new JsonObject();
        w.addProperty("id", store.nextId("cashWithdrawals"));
        w.addProperty("userId", Json.str(user, "id"));
        w.addProperty("delta", OrderEndpoints.plain(delta));
        w.addProperty("time", Store.now());
        w.addProperty("zhiFuBaoAcc", q.param("zhiFuBaoAcc") == null ? "" : q.param("zhiFuBaoAcc"));
        w.addProperty("zhiFuBaoName", q.param("zhiFuBaoName") == null ? "" : q.param("zhiFuBaoName"));
        w.addProperty("status", "1");
        w.addProperty("statusName", "审核中");
        store.table("cashWithdrawals").add(w);
        return null;
    }

    private Object getCoinHistory(Req q) {
        JsonObject user = q.user();
        String areaCode = q.param("areaCode");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : latestFirst(store.where("coinHistory", "userId", Json.str(user, "id")))) {
            if (areaCode == null || Json.is(c, "areaCode", areaCode)) {
                rows.add(Json.pick(c, COIN_ROW));
            }
        }
        return page(rows, q, 20);
    }

    private Object getCoinHistoryDetail(Req q) {
        JsonObject user = q.user();
        return Json.pick(own(user, "coinHistory", q.required("historyId", "缺少金币记录"), "没有这条金币记录"), COIN_ROW);
    }

    private Object recharge(Req q) {
        JsonObject user = q.user();
        if (!"gold".equals(q.param("rechargeType"))) {
            throw new Refusal("不支持的充值类型");
        }
        int coins;
        try {
            coins = Integer.parseInt(q.required("money", "请选择充值金额"));
        } catch (NumberFormatException e) {
            coins = 0;
        }
        if (coins < 1) {
            throw new Refusal("请选择充值金额");
        }
        BigDecimal payMoney = COIN_PRICE.multiply(new BigDecimal(coins));
        JsonObject r = new JsonObject();
        String id = store.nextId("recharges");
        r.addProperty("id", id);
        r.addProperty("userId", Json.str(user, "id"));
        r.addProperty("orderNo", "R" + Store.today().replace("-", "") + String.format("%04d", Integer.parseInt(id)));
        r.addProperty("coins", coins);
        r.addProperty("payMoney", OrderEndpoints.plain(payMoney));
        r.addProperty("status", "unpaid");
        r.addProperty("time", Store.now());
        if ("Y".equals(q.param("useBalance"))) {
            Accounts.cash(store, user, payMoney.negate(), "充值金币", "现金余额不够");
            paid(user, r);
        }
        store.table("recharges").add(r);

        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("name", "充值" + coins + "金币");
        body.addProperty("orderNo", Json.str(r, "orderNo"));
        body.addProperty("createTime", Json.str(r, "time"));
        body.addProperty("price", Json.str(r, "payMoney"));
        body.addProperty("payMoney", Json.str(r, "payMoney"));
        body.addProperty("obtainCoin", String.valueOf(coins));
        return body;
    }

    private Object alipayNotifyGoldRecharge(Req q) {
        JsonObject r = alipayPaid(q, "recharges", "orderNo", "没有这个充值订单：");
        if (r != null && Json.is(r, "status", "unpaid")) {
            paid(store.userById(Json.str(r, "userId")), r);
        }
        return "success";
    }

    /** Marks a recharge paid and adds its coins. */
    private void paid(JsonObject user, JsonObject recharge) {
        Accounts.coins(store, user, Json.num(recharge, "coins"), "充值金币", null);
        recharge.addProperty("status", "paid");
        recharge.addProperty("payTime", Store.now());
    }

    /** The user's record of the table with this id; refused with the message otherwise. */
    private JsonObject own(JsonObject user, String table, String id, String missing) {
        JsonObject row = store.find(table, "id", id);
        if (row == null || !Json.is(row, "userId", Json.str(user, "id"))) {
            throw new Refusal(missing);
        }
        return row;
    }

    /** The rows by time, latest first; rows of the same time latest added first. */
    private static List<JsonObject> latestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(rows.get(i));
        }
        Collections.sort(out, byLatest("time"));
        return out;
    }
}
