// Part of the stand-in for the app's backend server (see BackendServer): the free-order queue.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The free-order queue (排队免单): a user spends coins to take the next position
 * ("lingQianQueue": id, userId, position, time, status "waiting" or "received", receivedCash,
 * receivedTime); the rules are in the "lingQian" object (coinPerEntry, cashPerEntry,
 * dailyLimit = entries per user and day, summaryRule = the rule page).
 * <ul>
 * <li>getLingQianSummary.html: LingQianSummaryObject counted from the queue: totalCashNumber
 * (cash paid out), receivedUserNumber (entries paid), attandUserNumber (entries),
 * lastPostion (the position paid last, the one being cashed now; absent while none is paid),
 * attandUserHeaderNumber (users in the queue).</li>
 * <li>getMyLingQianProfile.html (userId; signed in): LingQianMyProfile: availableLingQianCoin
 * (the user's coins), receivedMoney (cash the user's entries got), receivedCoin (coins spent on
 * paid entries), lastestPosition (the user's waiting positions, latest first), luckPositions
 * (the user's paid positions), remainQueueNumber (entries left today).</li>
 * <li>submitToLingQian.html (userId; signed in): takes coinPerEntry coins (refused with
 * 金币不够，消费支付可增加金币喔～～ when too few) and puts the user in the queue at the next
 * position; refused when the user's dailyLimit entries of today are used up. Answers
 * LingQianSuccessObject: waitingPosition, coinRemainingNumber.</li>
 * <li>getLingQianRule.html: {summaryRule}.</li>
 * <li>getLingQianLatestRecords.html (pageNo, pageSize): the paid entries, latest paid first, as
 * LingQianLastestObject (name = the user's name, position, receivedCash, time = when paid).</li>
 * <li>getLingQianMyRecords.html (userId; signed in): LingQianRecordObjectResponse: coinNumber
 * (coins the user put in the queue), totalReceiveCash, receivedRecords (position, time = when
 * paid, receivedCash) and waitingRecords (position, time = when queued), latest first.</li>
 * </ul>
 */
public class FreeOrderEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getLingQianSummary", this::getLingQianSummary);
        routes.on("getMyLingQianProfile", this::getMyLingQianProfile);
        routes.on("submitToLingQian", this::submitToLingQian);
        routes.on("getLingQianRule", this::getLingQianRule);
        routes.on("getLingQianLatestRecords", this::getLingQianLatestRecords);
        routes.on("getLingQianMyRecords", this::getLingQianMyRecords);
    }

    private Object getLingQianSummary(Req q) {
        BigDecimal cash = BigDecimal.ZERO;
        int received = 0;
        int last = 0;
        Set<String> users = new HashSet<String>();
        List<JsonObject> queue = store.table("lingQianQueue");
        for (JsonObject e : queue) {
            if (Json.is(e, "status", "received")) {
                received++;
                cash = cash.add(Json.dec(e, "receivedCash"));
                last = Math.max(last, Json.num(e, "position"));
            }
            users.add(Json.str(e, "userId"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalCashNumber", cash.toPlainString());
        body.addProperty("receivedUserNumber", String.valueOf(received));
        body.addProperty("attandUserNumber", String.valueOf(queue.size()));
        if (received > 0) {
            body.addProperty("lastPostion", String.valueOf(last));
        }
        body.addProperty("attandUserHeaderNumber", String.valueOf(users.size()));
        return body;
    }

    private Object getMyLingQianProfile(Req q) {
        JsonObject user = q.user();
        JsonObject rules = store.object("lingQian");
        BigDecimal money = BigDecimal.ZERO;
        int paidEntries = 0;
        JsonArray waiting = new JsonArray();
        JsonArray paid = new JsonArray();
        List<JsonObject> mine = store.where("lingQianQueue", "userId", Json.str(user, "id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject e = mine.get(i);
            JsonObject position = new JsonObject();
            position.addProperty("position", Json.str(e, "position"));
            if (Json.is(e, "status", "received")) {
                paidEntries++;
                money = money.add(Json.dec(e, "receivedCash"));
                paid.add(position);
            } else {
                waiting.add(position);
            }
        }
        JsonObject body = new JsonObject();
        body.add("lastestPosition", waiting);
        body.addProperty("receivedCoin", String.valueOf(paidEntries * Json.num(rules, "coinPerEntry")));
        body.addProperty("receivedMoney", money.toPlainString());
        body.addProperty("availableLingQianCoin", String.valueOf(Json.num(user, "coinBalance")));
        body.add("luckPositions", paid);
        body.addProperty("remainQueueNumber", String.valueOf(Math.max(0, Json.num(rules, "dailyLimit") - enteredToday(mine))));
        return body;
    }

    private Object submitToLingQian(Req q) {
        JsonObject user = q.user();
        JsonObject rules = store.object("lingQian");
        String userId = Json.str(user, "id");
        if (enteredToday(store.where("lingQianQueue", "userId", userId)) >= Json.num(rules, "dailyLimit")) {
            throw new Refusal("今天的排队次数已用完，明天再来吧");
        }
        Accounts.coins(store, user, -Json.num(rules, "coinPerEntry"), "排队免单", "金币不够，消费支付可增加金币喔～～");
        int last = 0;
        for (JsonObject e : store.table("lingQianQueue")) {
            last = Math.max(last, Json.num(e, "position"));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", store.nextId("lingQianQueue"));
        entry.addProperty("userId", userId);
        entry.addProperty("position", last + 1);
        entry.addProperty("time", Store.now());
        entry.addProperty("status", "waiting");
        store.table("lingQianQueue").add(entry);

        JsonObject body = new JsonObject();
        body.addProperty("waitingPosition", String.valueOf(last + 1));
        body.addProperty("coinRemainingNumber", String.valueOf(Json.num(user, "coinBalance")));
        return body;
    }

    private Object getLingQianRule(Req q) {
        JsonObject body = new JsonObject();
        body.addProperty("summaryRule", Json.str(store.object("lingQian"), "summaryRule"));
        return body;
    }

    private Object getLingQianLatestRecords(Req q) {
        List<JsonObject> paid = new ArrayList<JsonObject>();
        for (JsonObject e : store.table("lingQianQueue")) {
            if (Json.is(e, "status", "received")) {
                paid.add(e);
            }
        }
        Collections.sort(paid, byLatest("receivedTime"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : page(paid, q, 10)) {
            JsonObject record = new JsonObject();
            record.addProperty("name", Shapes.userName(store.userById(Json.str(e, "userId"))));
            record.addProperty("position", Json.num(e, "position"));
            record.addProperty("receivedCash", Json.num(e, "receivedCash"));
            record.addProperty("time", Json.str(e, "receivedTime"));
            out.add(record);
        }
        return out;
    }

    private Object getLingQianMyRecords(Req q) {
        JsonObject user = q.user();
        List<JsonObject> mine = store.where("lingQianQueue", "userId", Json.str(user, "id"));
        List<JsonObject> paid = new ArrayList<JsonObject>();
        JsonArray waiting = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject e = mine.get(i);
            if (Json.is(e, "status", "received")) {
                paid.add(e);
            } else {
                JsonObject record = new JsonObject();
                record.addProperty("position", Json.str(e, "position"));
                record.addProperty("time", Json.str(e, "time"));
                waiting.add(record);
            }
        }
        Collections.sort(paid, byLatest("receivedTime"));
        BigDecimal total = BigDecimal.ZERO;
        JsonArray received = new JsonArray();
        for (JsonObject e : paid) {
            total = total.add(Json.dec(e, "receivedCash"));
            JsonObject record = new JsonObject();
            record.addProperty("position", Json.str(e, "position"));
            record.addProperty("time", Json.str(e, "receivedTime"));
            record.addProperty("receivedCash", Json.str(e, "receivedCash"));
            received.add(record);
        }
        JsonObject body = new JsonObject();
        body.addProperty("coinNumber", String.valueOf(mine.size() * Json.num(store.object("lingQian"), "coinPerEntry")));
        body.addProperty("totalReceiveCash", total.toPlainString());
        body.add("receivedRecords", received);
        body.add("waitingRecords", waiting);
        return body;
    }

    /** How many of the entries were queued today. */
    private static int enteredToday(List<JsonObject> entries) {
        String today = Store.today();
        int n = 0;
        for (JsonObject e : entries) {
            if (Json.str(e, "time").startsWith(today)) {
                n++;
            }
        }
        return n;
    }
}
