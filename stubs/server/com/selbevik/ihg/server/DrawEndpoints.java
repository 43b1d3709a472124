// Part of the stand-in for the app's backend server (see BackendServer): cloud purchase.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draw items bought in shares ("drawItems": itemId, itemName, thumbnailUrl, thumbnailUrls
 * [{url}], url = its description page, category = a "drawTypes" id, areaCode = the area of the
 * shop centre it belongs to (none for the general ones), requiredTotalNumber = shares per
 * period, period = the period now open), the shares bought ("drawTickets", one row per purchase:
 * id, itemId, period, userId, count = shares, time, ip, firstNo = the number of its first share;
 * its shares are numbered firstNo .. firstNo + count - 1, a period's shares counting from
 * 10000000 in the order they were bought) and the drawn periods ("drawPeriods": itemId, period,
 * luckUserId, luckNo, revealTime). A period's attandanceNumber is the sum of its tickets.
 * <p>
 * A share costs {@link #COINS_PER_SHARE} coins (the confirm screen's price). A period whose
 * shares are all sold is drawn at once, as the calculation screen lays it out: take the last 100
 * purchases on the whole site up to the one that filled the period (tickets in the order they
 * were bought), turn each purchase time HH:mm:ss into the number HHmmss, sum them; the lucky
 * number is 10000000 + sum % the period's shares, and its owner is the winner. Then the item's
 * next period opens.
 * <ul>
 * <li>getReadyOpenItems.html (pageNo, pageSize, areaCode, category): the open periods, those
 * closest to being drawn (fewest shares left) first, as YunItemListObject (itemId, itemName,
 * period, attandanceNumber, requiredTotalNumber, thumbnailUrl, thumbnailUrls, areaCode).</li>
 * <li>getLastLuckUsers.html (pageNo, pageSize): the latest drawn periods as LuckUserListObject
 * (userName, period, itemName, itemId).</li>
 * <li>getYunTypeList.html: the "drawTypes" by sort, as GoodCategoryObject (id, name, sort).</li>
 * <li>getLuckItemById.html (itemId): the item with its open period, as YunItemListObject.</li>
 * <li>getChouJiangItemDetail.html (itemId): the same with its description page (url).</li>
 * <li>getLuckItemByIdAndPeroid.html (itemId, period): a drawn period's winner as LuckUserObject
 * (luckUerName = the winner's mobile, which the app masks; yunGouTimes = the winner's shares of
 * that period; luckNo; time = revealTime); refused while the period is not drawn.</li>
 * <li>getChouJiangRecords.html (itemId, period, pageNo, pageSize): the period's purchases, the
 * latest first, as YunLuckAttandUserListObject (userName = mobile, ip, attendanceTimes, time).</li>
 * <li>getJiuanResult.html (itemId, period): a drawn period's calculation: {attendanceList: the
 * purchases its lucky number comes from as YunJiSuanResultObject (userName = mobile, time, data
 * = HHmmss), attendanceNumber: the period's shares}. The screen sums the rows it holds, so the
 * whole list (at most 100) is the first page and later pages are empty.</li>
 * <li>getCoinSum.html (userId, areaCode; signed in): CoinSum {coinTotal: the coin balance,
 * coinArea: the coins of the area, i.e. the sum of the user's "coinHistory" rows carrying that
 * areaCode, at most the balance}.</li>
 * <li>submitYunGouDeal.html (itemId, userId, number; signed in): buys number shares of the open
 * period, refused when more than remain or too few coins (an item with an areaCode is paid from
 * the area's coins, its coinHistory row carries the areaCode); answers YunDealObject (orderId =
 * the ticket id, transactionCoin, time in milliseconds).</li>
 * </ul>
 */
public class DrawEndpoints extends Endpoints {
    /** Coins one share costs (YunGuoOrderConfirmFragment shows number * 10). */
    static final int COINS_PER_SHARE = 10;
    /** The first share number of a period, also the base of the lucky number. */
    static final int BASE_NO = 10000000;
    /** How many purchases the lucky number is computed from. */
    static final int CALC_RECORDS = 100;

    @Override
    protected void register(Routes routes) {
        routes.on("getReadyOpenItems", this::getReadyOpenItems);
        routes.on("getLastLuckUsers", this::getLastLuckUsers);
        routes.on("getYunTypeList", this::getYunTypeList);
        routes.on("getLuckItemById", this::getLuckItemById);
        routes.on("getChouJiangItemDetail", this::getChouJiangItemDetail);
        routes.on("getLuckItemByIdAndPeroid", this::getLuckItemByIdAndPeroid);
        routes.on("getChouJiangRecords", this::getChouJiangRecords);
        routes.on("getJiuanResult", this::getJiuanResult);
        routes.on("getCoinSum", this::getCoinSum);
        routes.on("submitYunGouDeal", this::submitYunGouDeal);
    }

    /** Numbers the shares of the seed's tickets (firstNo), period by period in the order bought. */
    @Override
    protected void start() {
        for (JsonObject t : store.table("drawTickets")) {
            if (!t.has("firstNo")) {
                int before = 0;
                for (JsonObject o : store.where("drawTickets", "itemId", Json.str(t, "itemId"))) {
                    if (o == t) {
                        break;
                    }
                    if (Json.is(o, "period", Json.str(t, "period"))) {
                        before += Json.num(o, "count");
                    }
                }
                t.addProperty("firstNo", String.valueOf(BASE_NO + before));
            }
        }
    }

    /** The drawn period's record (a copy), or null while it is not drawn; for tests. */
    public JsonObject drawn(String itemId, String period) {
        synchronized (store) {
            JsonObject d = drawPeriod(store, itemId, period);
            return d == null ? null : d.deepCopy();
        }
    }

    private Object getReadyOpenItems(Req q) {
        String areaCode = q.param("areaCode");
        String category = q.param("category");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : store.table("drawItems")) {
            if ((areaCode == null || Json.is(item, "areaCode", areaCode))
                    && (category == null || Json.is(item, "category", category))) {
                items.add(yunItem(item));
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byLeft = Integer.compare(left(a), left(b));
                return byLeft != 0 ? byLeft : Json.dec(a, "itemId").compareTo(Json.dec(b, "itemId"));
            }
        });
        return page(items, q, 20);
    }

    private Object getLastLuckUsers(Req q) {
        List<JsonObject> drawn = new ArrayList<JsonObject>(store.table("drawPeriods"));
        Collections.sort(drawn, byLatest("revealTime"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject d : page(drawn, q, 20)) {
            JsonObject item = store.find("drawItems", "itemId", Json.str(d, "itemId"));
            JsonObject lucky = new JsonObject();
            lucky.addProperty("userName", Shapes.userName(store.userById(Json.str(d, "luckUserId"))));
            lucky.addProperty("period", Json.str(d, "period"));
            lucky.addProperty("itemName", item == null ? "" : Json.str(item, "itemName"));
            lucky.addProperty("itemId", Json.str(d, "itemId"));
            out.add(lucky);
        }
        return out;
    }

    private Object getYunTypeList(Req q) {
        List<JsonObject> types = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("drawTypes")) {
            types.add(Json.pick(t, "id", "name", "sort"));
        }
        Collections.sort(types, BY_SORT);
        return types;
    }

    private Object getLuckItemById(Req q) {
        return yunItem(item(q));
    }

    private Object getChouJiangItemDetail(Req q) {
        JsonObject item = item(q);
        JsonObject out = yunItem(item);
        out.addProperty("url", Json.str(item, "url"));
        return out;
    }

    private Object getLuckItemByIdAndPeroid(Req q) {
        JsonObject item = item(q);
        JsonObject d = drawnPeriod(item, q);
        String winner = Json.str(d, "luckUserId");
        int shares = 0;
        for (JsonObject t : tickets(store, Json.str(item, "itemId"), Json.str(d, "period"))) {
            if (Json.is(t, "userId", winner)) {
                shares += Json.num(t, "count");
            }
        }
        JsonObject user = store.userById(winner);
        JsonObject out = new JsonObject();
        out.addProperty("luckUerName", user == null ? "" : Json.str(user, "mobile"));
        out.addProperty("yunGouTimes", String.valueOf(shares));
        out.addProperty("luckNo", Json.str(d, "luckNo"));
        out.addProperty("time", Json.str(d, "revealTime"));
        return out;
    }

    private Object getChouJiangRecords(Req q) {
        JsonObject item = item(q);
        String period = q.required("period", "缺少期数（period）");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : tickets(store, Json.str(item, "itemId"), period)) {
            JsonObject row = new JsonObject();
            row.addProperty("userName", mobile(t));
            row.addProperty("ip", Json.str(t, "ip"));
            row.addProperty("attendanceTimes", String.valueOf(Json.num(t, "count")));
            row.addProperty("time", Json.str(t, "time"));
            rows.add(row);
        }
        Collections.reverse(rows);
        return page(rows, q, 20);
    }

    private Object getJiuanResult(Req q) {
        JsonObject item = item(q);
        JsonObject d = drawnPeriod(item, q);
        String itemId = Json.str(item, "itemId");
        String period = Json.str(d, "period");
        JsonArray list = new JsonArray();
        if (q.pageIndex() == 0) {
            for (JsonObject t : calcRecords(itemId, period)) {
                JsonObject row = new JsonObject();
                row.addProperty("userName", mobile(t));
                row.addProperty("time", Json.str(t, "time"));
                row.addProperty("data", String.valueOf(timeValue(t)));
                list.add(row);
            }
        }
        JsonObject body = new JsonObject();
        body.add("attendanceList", list);
        body.addProperty("attendanceNumber", String.valueOf(attendance(store, itemId, period)));
        return body;
    }

    private Object getCoinSum(Req q) {
        JsonObject user = q.user();
        JsonObject body = new JsonObject();
        body.addProperty("coinTotal", Json.num(user, "coinBalance"));
        String areaCode = q.param("areaCode");
        body.addProperty("coinArea", areaCode == null ? 0 : areaCoins(user, areaCode));
        return body;
    }

    private Object submitYunGouDeal(Req q) {
        JsonObject user = q.user();
        JsonObject item = item(q);
        String itemId = Json.str(item, "itemId");
        String period = Json.str(item, "period");
        int number = q.count("number", 0);
        if (number < 1) {
            throw new Refusal("请至少参与1人次");
        }
        int bought = attendance(store, itemId, period);
        int left = Json.num(item, "requiredTotalNumber") - bought;
        if (number > left) {
            throw new Refusal("本期只剩" + left + "人次，参与的次数不能超过剩余人次");
        }
        int coins = number * COINS_PER_SHARE;
        String areaCode = Json.str(item, "areaCode");
        if (areaCode != null && areaCoins(user, areaCode) < coins) {
            throw new Refusal("您的专场金币余额不足");
        }
        JsonObject paid = Accounts.coins(store, user, -coins, "参与0购", "您的金币余额不足");
        if (areaCode != null) {
            paid.addProperty("areaCode", areaCode);
        }
        long now = System.currentTimeMillis();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", store.nextId("drawTickets"));
        ticket.addProperty("itemId", itemId);
        ticket.addProperty("period", period);
        ticket.addProperty("userId", Json.str(user, "id"));
        ticket.addProperty("count", number);
        ticket.addProperty("time", Json.str(paid, "time"));
        ticket.addProperty("ip", "127.0.0.1"); // the stand-in answers on the loopback only
        ticket.addProperty("firstNo", String.valueOf(BASE_NO + bought));
        store.table("drawTickets").add(ticket);
        if (number == left) {
            draw(item, period, Json.str(paid, "time"));
        }
        JsonObject deal = new JsonObject();
        deal.addProperty("orderId", Json.str(ticket, "id"));
        deal.addProperty("period", period);
        deal.addProperty("itemName", Json.str(item, "itemName"));
        deal.addProperty("transactionCoin", String.valueOf(coins));
        deal.addProperty("time", String.valueOf(now));
        return deal;
    }

    /** Draws the full period and opens the next one. */
    private void draw(JsonObject item, String period, String time) {
        String itemId = Json.str(item, "itemId");
        int sum = 0;
        for (JsonObject t : calcRecords(itemId, period)) {
            sum += timeValue(t);
        }
        int luckNo = BASE_NO + sum % attendance(store, itemId, period);
        String winner = null;
        for (JsonObject t : tickets(store, itemId, period)) {
            int first = Json.num(t, "firstNo");
            if (first <= luckNo && luckNo < first + Json.num(t, "count")) {
                winner = Json.str(t, "userId");
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("itemId", itemId);
        d.addProperty("period", period);
        d.addProperty("luckUserId", winner);
        d.addProperty("luckNo", String.valueOf(luckNo));
        d.addProperty("revealTime", time);
        store.table("drawPeriods").add(d);
        item.addProperty("period", String.valueOf(Integer.parseInt(period) + 1));
    }

    /**
     * The purchases a drawn period's lucky number comes from: the last 100 on the whole site up
     * to the one that filled the period, in the order they were bought.
     */
    private List<JsonObject> calcRecords(String itemId, String period) {
        List<JsonObject> all = store.table("drawTickets");
        List<JsonObject> own = tickets(store, itemId, period);
        int end = all.indexOf(own.get(own.size() - 1)) + 1;
        return new ArrayList<JsonObject>(all.subList(Math.max(0, end - CALC_RECORDS), end));
    }

    /** A purchase time yyyy-MM-dd HH:mm:ss as the number HHmmss. */
    private static int timeValue(JsonObject ticket) {
        return Integer.parseInt(Json.str(ticket, "time").substring(11).replace(":", ""));
    }

    /** The coins a user has of an area: the sum of the user's coin movements carrying it. */
    private int areaCoins(JsonObject user, String areaCode) {
        int sum = 0;
        for (JsonObject row : store.where("coinHistory", "userId", Json.str(user, "id"))) {
            if (Json.is(row, "areaCode", areaCode)) {
                sum += Json.num(row, "delta");
            }
        }
        return Math.max(0, Math.min(sum, Json.num(user, "coinBalance")));
    }

    /** The draw item the request names (itemId); refused when there is none. */
    private JsonObject item(Req q) {
        JsonObject item = store.find("drawItems", "itemId", q.required("itemId", "缺少商品（itemId）"));
        if (item == null) {
            throw new Refusal("没有这个0购商品");
        }
        return item;
    }

    /** The drawn period the request names (period); refused while it is not drawn. */
    private JsonObject drawnPeriod(JsonObject item, Req q) {
        String period = q.required("period", "缺少期数（period）");
        JsonObject d = drawPeriod(store, Json.str(item, "itemId"), period);
        if (d == null) {
            throw new Refusal("第" + period + "期尚未揭晓");
        }
        return d;
    }

    /** The drawn period's row, or null while it is open. */
    static JsonObject drawPeriod(Store store, String itemId, String period) {
        for (JsonObject d : store.where("drawPeriods", "itemId", itemId)) {
            if (Json.is(d, "period", period)) {
                return d;
            }
        }
        return null;
    }

    /** A period's tickets in the order they were bought. */
    static List<JsonObject> tickets(Store store, String itemId, String period) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : store.where("drawTickets", "itemId", itemId)) {
            if (Json.is(t, "period", period)) {
                out.add(t);
            }
        }
        return out;
    }

    private String mobile(JsonObject ticket) {
        JsonObject user = store.userById(Json.str(ticket, "userId"));
        return user == null ? "" : Json.str(user, "mobile");
    }

    /** A draw item with its open period as entity.YunItemListObject. */
    JsonObject yunItem(JsonObject item) {
        JsonObject out = Json.pick(item, "itemId", "itemName", "period", "requiredTotalNumber", "thumbnailUrl",
                "thumbnailUrls", "areaCode");
        out.addProperty("requiredTotalNumber", String.valueOf(Json.num(item, "requiredTotalNumber")));
        out.addProperty("attandanceNumber",
                String.valueOf(attendance(store, Json.str(item, "itemId"), Json.str(item, "period"))));
        return out;
    }

    /** The shares bought of an item's period. */
    static int attendance(Store store, String itemId, String period) {
        int sum = 0;
        for (JsonObject t : tickets(store, itemId, period)) {
            sum += Json.num(t, "count");
        }
        return sum;
    }

    private static int left(JsonObject yunItem) {
        return Json.num(yunItem, "requiredTotalNumber") - Json.num(yunItem, "attandanceNumber");
    }
}
