// Part of the stand-in for the app's backend server (see BackendServer): my orders and draw records, comments, feedback.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's records: deals ("deals", see OrderEndpoints), draw tickets and drawn
 * periods ("drawTickets", "drawPeriods", see DrawEndpoints), order comments ("comments", see
 * GoodsEndpoints) and feedback ("feedback": id, userId, type, typeName, contents, statusName,
 * ctime, process = the answer, "" until there is one).
 * <ul>
 * <li>getMyDeals.html (signed in; payType, status, type = "0" not yet commented / "1"
 * commented, each only when sent; pageNo, pageSize): the user's deals, newest first, as
 * DealHistoryDetailListObjectResponce {hasNext, data: [DealHistoryDetailObject]}.</li>
 * <li>getChouJiangHistory.html (userId, pageNo, pageSize; signed in): the periods the user
 * bought shares of, latest purchase first, as a list of ChouJiangRecordListObject (thumnailUrl,
 * period, itemId, itemName, attendNumber = the period's shares sold, requiredNumber, status "1"
 * open / "2" drawn, revealTime and luckUserName = the winner's mobile once drawn).</li>
 * <li>getChouJiangLuckHistory.html (the same): only the drawn periods the user won.</li>
 * <li>getChouJiangHistoryByItemIdAndPeriod.html (userId, itemId, period; signed in): that period
 * as ChouJiangRecordListObject with MyLuckyNo = the user's share numbers of it [{luckyNo,
 * time}], in the order bought; refused when the user holds none.</li>
 * <li>submitOrderComment.html (userId, orderId, content, rank = 1..5 stars; signed in): a
 * comment on the user's own paid deal, stored on the deal's goods and shop; one per deal.</li>
 * <li>getCommentList.html (userId, pageNo, pageSize; signed in): the user's feedback, newest
 * first, as ReCommentResponse {hasNext, data: [ReComment]}.</li>
 * <li>addCommentList.html (userId, type = 1 功能建议 / 2 使用问题 / 3 其他, contents; signed in):
 * a new feedback entry, 待处理.</li>
 * </ul>
 */
public class RecordEndpoints extends Endpoints {
    /** The feedback types by their code (the radios of fragment_wede_recomment_add). */
    static final String[] FEEDBACK_TYPES = { null, "功能建议", "使用问题", "其他" };

    @Override
    protected void register(Routes routes) {
        routes.on("getMyDeals", this::getMyDeals);
        routes.on("getChouJiangHistory", this::getChouJiangHistory);
        routes.on("getChouJiangLuckHistory", this::getChouJiangLuckHistory);
        routes.on("getChouJiangHistoryByItemIdAndPeriod", this::getChouJiangHistoryByItemIdAndPeriod);
        routes.on("submitOrderComment", this::submitOrderComment);
        routes.on("getCommentList", this::getCommentList);
        routes.on("addCommentList", this::addCommentList);
    }

    /** Test-facing read: a copy of the comment on the deal, or null. */
    public JsonObject comment(String orderId) {
        synchronized (store) {
            JsonObject c = store.find("comments", "orderId", orderId);
            return c == null ? null : c.deepCopy();
        }
    }

    private Object getMyDeals(Req q) {
        JsonObject user = q.user();
        String payType = q.param("payType");
        String status = q.param("status");
        String type = q.param("type");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject d : store.where("deals", "userId", Json.str(user, "id"))) {
            if ((payType == null || Json.is(d, "payType", payType))
                    && (status == null || Json.is(d, "status", status))
                    && (type == null || type.equals(store.find("comments", "orderId", Json.str(d, "id")) == null ? "0" : "1"))) {
                rows.add(Json.pick(d, OrderEndpoints.DEAL_DETAIL));
            }
        }
        Collections.reverse(rows);
        return pageBody(rows, q, 20);
    }

    private Object getChouJiangHistory(Req q) {
        return page(history(q.user(), false), q, 20);
    }

    private Object getChouJiangLuckHistory(Req q) {
        return page(history(q.user(), true), q, 20);
    }

    private Object getChouJiangHistoryByItemIdAndPeriod(Req q) {
        JsonObject user = q.user();
        String itemId = q.required("itemId", "缺少商品（itemId）");
        String period = q.required("period", "缺少期数（period）");
        JsonArray numbers = new JsonArray();
        for (JsonObject t : DrawEndpoints.tickets(store, itemId, period)) {
            if (Json.is(t, "userId", Json.str(user, "id"))) {
                int first = Json.num(t, "firstNo");
                for (int no = first; no < first + Json.num(t, "count"); no++) {
                    JsonObject n = new JsonObject();
                    n.addProperty("luckyNo", String.valueOf(no));
                    n.addProperty("time", Json.str(t, "time"));
                    numbers.add(n);
                }
            }
        }
        if (numbers.size() == 0) {
            throw new Refusal("您没有参与这一期");
        }
        JsonObject record = record(itemId, period);
        record.add("MyLuckyNo", numbers);
        return record;
    }

    private Object submitOrderComment(Req q) {
        JsonObject user = q.user();
        String orderId = q.required("orderId", "缺少订单");
        JsonObject deal = OrderEndpoints.deal(store, user, "id", orderId);
        if (Json.is(deal, "status", "1") || Json.is(deal, "status", "5")) {
            throw new Refusal("只能评价已支付的订单");
        }
        if (store.find("comments", "orderId", orderId) != null) {
            throw new Refusal("该订单已评价");
        }
        BigDecimal rank = q.number("rank", "请点选星级评价。");
        if (rank.compareTo(BigDecimal.ONE) < 0 || rank.compareTo(new BigDecimal("5")) > 0) {
            throw new Refusal("请点选星级评价。");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", store.nextId("comments"));
        c.addProperty("userId", Json.str(user, "id"));
        c.addProperty("orderId", orderId);
        c.addProperty("goodsId", Json.str(deal, "goodsId"));
        c.addProperty("shopId", Json.str(deal, "shopId"));
        c.addProperty("contents", q.param("content") == null ? "" : q.param("content"));
        c.addProperty("fraction", OrderEndpoints.plain(rank));
        c.addProperty("ctime", Store.now());
        store.table("comments").add(c);
        return null;
    }

    private Object getCommentList(Req q) {
        JsonObject user = q.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : store.where("feedback", "userId", Json.str(user, "id"))) {
            rows.add(Json.pick(f, "typeName", "contents", "statusName", "ctime", "process"));
        }
        Collections.reverse(rows);
        return pageBody(rows, q, 20);
    }

    private Object addCommentList(Req q) {
        JsonObject user = q.user();
        String type = q.required("type", "请选择反馈类型");
        int code = type.matches("[1-3]") ? Integer.parseInt(type) : 0;
        if (code == 0) {
            throw new Refusal("请选择反馈类型");
        }
        String contents = q.required("contents", "请输入反馈意见");
        JsonObject f = new JsonObject();
        f.addProperty("id", store.nextId("feedback"));
        f.addProperty("userId", Json.str(user, "id"));
        f.addProperty("type", type);
        f.addProperty("typeName", FEEDBACK_TYPES[code]);
        f.addProperty("contents", contents);
        f.addProperty("statusName", "待处理");
        f.addProperty("ctime", Store.now());
        f.addProperty("process", "");
        store.table("feedback").add(f);
        return null;
    }

    /** The user's periods (all, or only those won), the one with the latest purchase first. */
    private List<JsonObject> history(JsonObject user, boolean wonOnly) {
        String userId = Json.str(user, "id");
        List<String> seen = new ArrayList<String>();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> tickets = new ArrayList<JsonObject>(store.where("drawTickets", "userId", userId));
        Collections.reverse(tickets);
        for (JsonObject t : tickets) {
            String itemId = Json.str(t, "itemId");
            String period = Json.str(t, "period");
            if (seen.contains(itemId + "/" + period)) {
                continue;
            }
            seen.add(itemId + "/" + period);
            JsonObject drawn = DrawEndpoints.drawPeriod(store, itemId, period);
            if (!wonOnly || (drawn != null && Json.is(drawn, "luckUserId", userId))) {
                rows.add(record(itemId, period));
            }
        }
        return rows;
    }

    /** A period of a draw item as ChouJiangRecordListObject (without MyLuckyNo). */
    private JsonObject record(String itemId, String period) {
        JsonObject item = store.find("drawItems", "itemId", itemId);
        if (item == null) {
            throw new Refusal("没有这个0购商品");
        }
        int sold = DrawEndpoints.attendance(store, itemId, period);
        JsonObject r = new JsonObject();
        r.addProperty("thumnailUrl", Json.str(item, "thumbnailUrl"));
        r.addProperty("period", period);
        r.addProperty("itemId", itemId);
        r.addProperty("itemName", Json.str(item, "itemName"));
        r.addProperty("attendNumber", String.valueOf(sold));
        r.addProperty("requiredNumber", String.valueOf(Json.num(item, "requiredTotalNumber")));
        JsonObject drawn = DrawEndpoints.drawPeriod(store, itemId, period);
        r.addProperty("status", drawn == null ? "1" : "2");
        if (drawn != null) {
            JsonObject winner = store.userById(Json.str(drawn, "luckUserId"));
            r.addProperty("revealTime", Json.str(drawn, "revealTime"));
            r.addProperty("luckUserName", winner == null ? "" : Json.str(winner, "mobile"));
        }
        return r;
    }
}
