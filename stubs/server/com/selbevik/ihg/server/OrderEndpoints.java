// Part of the stand-in for the app's backend server (see BackendServer): deals and their payment.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deals ("deals"): one row per order, holding the entity.DealHistoryDetailObject fields plus
 * userId, goodsId, shopId, goodsType, count, price (the unit price, or the bill of a direct
 * payment), addrId, salesId and expressPaid:
 * <pre>
 * {"id":"1","payId":"P202510230001","userId":"2","goodsId":"202","shopId":"1","goodsType":"2",
 *  "payType":"2","name":"单人午餐","goodsOrgName":"单人午餐","goodsBusinessName":"老城火锅",
 *  "thumbnailUrl":"...","count":2,"price":"48","payMoney":"96","payCoin":"0",
 *  "goodsOrgPriceMoney":"136","goodsOrgPriceCoin":"0","expressPrice":"0","addrId":"1",
 *  "receiverName":"李四","receiverContact":"13900139000","receiverAddress":"广州市天河区天河路100号","salesId":"",
 *  "status":"1","time":"2025-10-23 12:00:00","payTime":"","closeTime":""}
 * </pre>
 * status as CommUtil.getStatusNameFromCode: 1 待支付, 2 已支付, 3 已发货, 4 已完成, 5 已取消. payType
 * as the goods': "2" paid in money (payMoney yuan), "1" in gold coins (payCoin coins, plus
 * payMoney = the express price in yuan when the goods has one). payId is the deal's payment
 * number (the app's orderNo, 支付编号). Money and coin movements go through Accounts; a money deal
 * earns coins once paid (see paid).
 * <ul>
 * <li>submitDeal.html (signed in; goodsId, requestNumber, or requestPrice = the bill for a direct
 * payment (goodsType 1); addrId; salesId): a new unpaid deal; the server computes its total:
 * unit price x count + express price (a direct payment: the bill x discount / 100). Answers
 * XiaoFeiOrderConfirmObject (id, name, orderNo, createTime, price, expressPrice, payMoney).</li>
 * <li>goldPayment.html (signed in; orderId): pays an unpaid coin deal with coins.</li>
 * <li>payByCash.html (signed in; orderId): pays an unpaid deal from the cash balance (a coin
 * deal: its express price in cash and its coins).</li>
 * <li>getDealHistoryDetail.html (signed in; orderId): the deal as DealHistoryDetailObject.</li>
 * <li>cancelOrder.html (signed in; orderId = the payment number payId, as OrderDetailFrament
 * sends it): cancels an unpaid deal.</li>
 * <li>wxPrepay.html (signed in; out_trade_no = payId, type): a WeChat prepayment for an unpaid
 * deal's payMoney (type "jbcz": an unpaid coin recharge's orderNo): {appid, partnerid, prepayid,
 * noncestr, timestamp, package, sign}, recorded
 * in "wxPrepays".</li>
 * <li>alipayNotify.html (Alipay's notice, not the app's: out_trade_no = payId, trade_status,
 * total_fee): a money deal paid outside becomes paid; a coin deal gets its express price paid
 * (expressPaid), its coins follow by goldPayment. Answers "success".</li>
 * </ul>
 */
public class OrderEndpoints extends Endpoints {
    static final String[] DEAL_DETAIL = { "id", "name", "time", "status", "payType", "payMoney", "payCoin",
            "thumbnailUrl", "goodsOrgPriceMoney", "goodsOrgPriceCoin", "expressPrice", "receiverName",
            "receiverContact", "receiverAddress", "goodsBusinessName", "goodsOrgName", "payId", "payTime",
            "closeTime" };
    static final String WX_APP_ID = "wx0ihgstandin0000";
    static final String WX_PARTNER_ID = "1900000109";

    @Override
    protected void register(Routes routes) {
        routes.on("submitDeal", this::submitDeal);
        routes.on("goldPayment", this::goldPayment);
        routes.on("payByCash", this::payByCash);
        routes.on("getDealHistoryDetail", this::getDealHistoryDetail);
        routes.on("cancelOrder", this::cancelOrder);
        routes.on("wxPrepay", this::wxPrepay);
        routes.on("alipayNotify", this::alipayNotify);
    }

    private Object submitDeal(Req q) {
        JsonObject user = q.user();
        JsonObject goods = GoodsEndpoints.goods(store, q.required("goodsId", "缺少商品"));
        boolean coins = Json.is(goods, "payType", "1");
        int count;
        BigDecimal price;
        BigDecimal express = Json.dec(goods, "expressPrice");
        BigDecimal total;
        if (Json.is(goods, "goodsType", "1")) {
            count = 1;
            price = q.number("requestPrice", "请输入正确的买单金额");
            if (price.signum() <= 0 || price.scale() > 2) {
                throw new Refusal("请输入正确的买单金额");
            }
            total = price.multiply(GoodsEndpoints.discount(goods)).divide(new BigDecimal("100"))
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
            express = BigDecimal.ZERO;
        } else {
            String number = q.required("requestNumber", "请输入购买数量。");
            try {
                count = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count < 1) {
                throw new Refusal("请输入正确的购买数量。");
            }
            price = Json.dec(goods, "newPrice");
            total = price.multiply(new BigDecimal(count));
        }
        JsonObject shop = store.find("shops", "id", Json.str(goods, "shopId"));
        JsonObject deal = new JsonObject();
        String id = store.nextId("deals");
        deal.addProperty("id", id);
        deal.addProperty("payId", "P" + Store.today().replace("-", "") + String.format("%04d", Integer.parseInt(id)));
        deal.addProperty("userId", Json.str(user, "id"));
        deal.addProperty("goodsId", Json.str(goods, "itemId"));
        deal.addProperty("shopId", Json.str(goods, "shopId"));
        deal.addProperty("goodsType", Json.str(goods, "goodsType"));
        deal.addProperty("payType", coins ? "1" : "2");
        deal.addProperty("name", Json.str(goods, "itemName"));
        deal.addProperty("goodsOrgName", Json.str(goods, "itemName"));
        deal.addProperty("goodsBusinessName", shop == null ? "" : Json.str(shop, "businessName"));
        deal.addProperty("thumbnailUrl", Json.str(goods, "thumbnailUrl"));
        deal.addProperty("count", count);
        deal.addProperty("price", plain(price));
        if (coins) {
            deal.addProperty("payMoney", plain(express));
            deal.addProperty("payCoin", plain(total));
            deal.addProperty("goodsOrgPriceMoney", plain(Json.dec(goods, "oldPrice").multiply(new BigDecimal(count))));
            deal.addProperty("goodsOrgPriceCoin", plain(total));
        } else {
            deal.addProperty("payMoney", plain(total.add(express)));
            deal.addProperty("payCoin", "0");
            deal.addProperty("goodsOrgPriceMoney", Json.is(goods, "goodsType", "1") ? plain(price)
                    : plain(Json.dec(goods, "oldPrice").multiply(new BigDecimal(count)).add(express)));
            deal.addProperty("goodsOrgPriceCoin", "0");
        }
        deal.addProperty("expressPrice", plain(express));
        String addrId = q.param("addrId");
        deal.addProperty("addrId", addrId == null ? "" : addrId);
        if (addrId != null) {
            JsonObject address = store.find("addresses", "addressId", addrId);
            if (address == null || !Json.is(address, "userId", Json.str(user, "id"))) {
                throw new Refusal("没有这个收货地址");
            }
            deal.addProperty("receiverName", Json.str(address, "receiver"));
            deal.addProperty("receiverContact", Json.str(address, "mobile"));
            deal.addProperty("receiverAddress", Json.str(address, "address"));
        }
        deal.addProperty("salesId", q.param("salesId") == null ? "" : q.param("salesId"));
        deal.addProperty("status", "1");
        deal.addProperty("time", Store.now());
        deal.addProperty("payTime", "");
        deal.addProperty("closeTime", "");
        store.table("deals").add(deal);

        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("name", Json.str(deal, "name"));
        body.addProperty("orderNo", Json.str(deal, "payId"));
        body.addProperty("createTime", Json.str(deal, "time"));
        body.addProperty("price", Json.str(deal, "price"));
        body.addProperty("expressPrice", Json.str(deal, "expressPrice"));
        body.addProperty("payMoney", Json.str(deal, "payMoney"));
        return body;
    }

    private Object goldPayment(Req q) {
        JsonObject user = q.user();
        JsonObject deal = unpaid(user, "id", q.required("orderId", "缺少订单"));
        if (!Json.is(deal, "payType", "1")) {
            throw new Refusal("该订单不能用金币支付");
        }
        if (Json.dec(deal, "payMoney").signum() > 0 && !Json.is(deal, "expressPaid", "true")) {
            throw new Refusal("请先支付运费");
        }
        Accounts.coins(store, user, -Json.num(deal, "payCoin"), "换购" + Json.str(deal, "name"), "金币余额不足");
        paid(deal);
        return null;
    }

    private Object payByCash(Req q) {
        JsonObject user = q.user();
        JsonObject deal = unpaid(user, "id", q.required("orderId", "缺少订单"));
        BigDecimal money = Json.dec(deal, "payMoney");
        int coins = Json.num(deal, "payCoin");
        if (Json.dec(user, "cashBalance").compareTo(money) < 0) {
            throw new Refusal("现金余额不够");
        }
        if (coins > 0) {
            Accounts.coins(store, user, -coins, "换购" + Json.str(deal, "name"), "金币余额不足");
        }
        Accounts.cash(store, user, money.negate(), "购买" + Json.str(deal, "name"), "现金余额不够");
        paid(deal);
        return null;
    }

    private Object getDealHistoryDetail(Req q) {
        JsonObject user = q.user();
        return Json.pick(deal(store, user, "id", q.required("orderId", "缺少订单")), DEAL_DETAIL);
    }

    private Object cancelOrder(Req q) {
        JsonObject user = q.user();
        JsonObject deal = deal(store, user, "payId", q.required("orderId", "缺少订单"));
        if (!Json.is(deal, "status", "1")) {
            throw new Refusal("只能取消待支付的订单");
        }
        deal.addProperty("status", "5");
        deal.addProperty("closeTime", Store.now());
        return null;
    }

    private Object wxPrepay(Req q) throws NoSuchAlgorithmException {
        JsonObject user = q.user();
        String tradeNo = q.required("out_trade_no", "缺少支付编号");
        JsonObject deal = "jbcz".equals(q.param("type")) ? unpaidRecharge(user, tradeNo) : unpaid(user, "payId", tradeNo);
        JsonObject prepay = new JsonObject();
        String id = store.nextId("wxPrepays");
        prepay.addProperty("id", id);
        // The prepay id is made here from the date and a counter, whereas WeChat Pay issues the
        // real one in the answer to its unified order call.
        prepay.addProperty("prepayid", "wx" + Store.today().replace("-", "") + String.format("%08d", Integer.parseInt(id)));
        prepay.addProperty("out_trade_no", tradeNo);
        prepay.addProperty("type", q.param("type") == null ? "" : q.param("type"));
        prepay.addProperty("total_fee", Json.str(deal, "payMoney"));
        store.table("wxPrepays").add(prepay);

        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", Json.str(prepay, "prepayid"));
        fields.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        JsonObject body = new JsonObject();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            signed.append(f.getKey()).append('=').append(f.getValue()).append('&');
            body.addProperty(f.getKey(), f.getValue());
        }
        // The partner id fills the key= slot here, whereas WeChat Pay's signing scheme puts the
        // merchant's API key there, so this sign will not match one computed by WeChat.
        signed.append("key=").append(WX_PARTNER_ID);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        body.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
        return body;
    }

    private Object alipayNotify(Req q) {
        JsonObject deal = alipayPaid(q, "deals", "payId", "没有这个订单：");
        if (deal == null) {
            return "success";
        }
        if (!Json.is(deal, "status", "1")) {
            throw new Refusal("订单不是待支付状态");
        }
        if (Json.is(deal, "payType", "1")) {
            deal.addProperty("expressPaid", "true");
        } else {
            paid(deal);
        }
        return "success";
    }

    /** The user's deal whose field has the value; refused when there is none. */
    static JsonObject deal(Store store, JsonObject user, String field, String value) {
        for (JsonObject d : store.where("deals", field, value)) {
            if (Json.is(d, "userId", Json.str(user, "id"))) {
                return d;
            }
        }
        throw new Refusal("没有这个订单：" + value);
    }

    /** The user's unpaid deal (status 1) whose field has the value; refused otherwise. */
    private JsonObject unpaid(JsonObject user, String field, String value) {
        JsonObject deal = deal(store, user, field, value);
        if (!Json.is(deal, "status", "1")) {
            throw new Refusal("订单不是待支付状态");
        }
        return deal;
    }

    /** A coin recharge of the user's (AccountEndpoints.recharge) that is not paid yet. */
    private JsonObject unpaidRecharge(JsonObject user, String orderNo) {
        JsonObject r = store.find("recharges", "orderNo", orderNo);
        if (r == null || !Json.is(r, "userId", Json.str(user, "id")) || !Json.is(r, "status", "unpaid")) {
            throw new Refusal("没有这个待支付的充值订单：" + orderNo);
        }
        return r;
    }

    /**
     * Marks the deal paid. A money deal earns its user the coins that OrderConfirmFragment shows
     * as 可获金币: (price x count x the shop's share rate (divided) x discount / 100 + express price) x 10
     * x 0.5 / 100, whole coins, in a coin row carrying the shop's area code.
     */
    private void paid(JsonObject deal) {
        deal.addProperty("status", "2");
        deal.addProperty("payTime", Store.now());
        JsonObject shop = store.find("shops", "id", Json.str(deal, "shopId"));
        if (!Json.is(deal, "payType", "2") || shop == null) {
            return;
        }
        int shareRate = Json.str(shop, "divided") == null ? 1 : Json.num(shop, "divided");
        float discount = GoodsEndpoints.discount(GoodsEndpoints.goods(store, Json.str(deal, "goodsId"))).floatValue();
        float temp = Json.dec(deal, "price").floatValue() * Json.num(deal, "count") * shareRate * (discount / 100)
                + Json.dec(deal, "expressPrice").floatValue();
        int coins = (int) (temp * 10 * 0.5 / 100);
        if (coins > 0) {
            JsonObject row = Accounts.coins(store, store.userById(Json.str(deal, "userId")), coins,
                    "消费获得金币", null);
            row.addProperty("areaCode", Json.str(shop, "area"));
        }
    }

    /** An amount as plain text without trailing zeros: "96", "12.5", "0". */
    static String plain(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }
}
