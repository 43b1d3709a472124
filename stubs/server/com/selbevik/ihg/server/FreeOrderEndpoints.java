// Part of the stand-in for the app's backend server (see BackendServer): the free-order queue.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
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
 * lastPostion (the latest position given), attandUserHeaderNumber (users in the queue).</li>
 * <li>getMyLingQianProfile.html (userId; signed in): LingQianMyProfile: availableLingQianCoin
 * (the user's coins), receivedMoney (cash the user's entries got), receivedCoin (coins spent on
 * paid entries), lastestPosition (the user's waiting positions, latest first), luckPositions
 * (the user's paid positions), remainQueueNumber (entries left today).</li>
 * </ul>
 */
public class FreeOrderEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getLingQianSummary", this::getLingQianSummary);
        routes.on("getMyLingQianProfile", this::getMyLingQianProfile);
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
            }
            last = Math.max(last, Json.num(e, "position"));
            users.add(Json.str(e, "userId"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalCashNumber", cash.toPlainString());
        body.addProperty("receivedUserNumber", String.valueOf(received));
        body.addProperty("attandUserNumber", String.valueOf(queue.size()));
        body.addProperty("lastPostion", String.valueOf(last));
        body.addProperty("attandUserHeaderNumber", String.valueOf(users.size()));
        return body;
    }

    private Object getMyLingQianProfile(Req q) {
        JsonObject user = q.user();
        JsonObject rules = store.object("lingQian");
        BigDecimal money = BigDecimal.ZERO;
        int paidEntries = 0;
        int today = 0;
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
            if (Json.str(e, "time").startsWith(Store.today())) {
                today++;
            }
        }
        JsonObject body = new JsonObject();
        body.add("lastestPosition", waiting);
        body.addProperty("receivedCoin", String.valueOf(paidEntries * Json.num(rules, "coinPerEntry")));
        body.addProperty("receivedMoney", money.toPlainString());
        body.addProperty("availableLingQianCoin", String.valueOf(Json.num(user, "coinBalance")));
        body.add("luckPositions", paid);
        body.addProperty("remainQueueNumber", String.valueOf(Math.max(0, Json.num(rules, "dailyLimit") - today)));
        return body;
    }
}
