// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * The users' coin and cash balances and their histories, shared by every area that moves coins
 * or cash (payments, exchanges, draw shares, the free-order queue, recharges, withdrawals).
 * A movement changes the user's coinBalance (whole coins) or cashBalance (yuan) and appends a
 * row to "coinHistory" (id, userId, typeName, delta, time, balance) or "cashHistory" (id,
 * userId, cause, count, ctimestr, balance); delta and count are signed text, e.g. "-100".
 */
public final class Accounts {
    private Accounts() {
    }

    /** Adds delta coins (negative takes them); refused with the message when too few. */
    public static JsonObject coins(Store store, JsonObject user, int delta, String typeName, String tooFew) {
        int balance = Json.num(user, "coinBalance") + delta;
        if (balance < 0) {
            throw new Refusal(tooFew);
        }
        user.addProperty("coinBalance", balance);
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId("coinHistory"));
        row.addProperty("userId", Json.str(user, "id"));
        row.addProperty("typeName", typeName);
        row.addProperty("delta", String.valueOf(delta));
        row.addProperty("time", Store.now());
        row.addProperty("balance", String.valueOf(balance));
        store.table("coinHistory").add(row);
        return row;
    }

    /** Adds delta yuan (negative takes them); refused with the message when too little. */
    public static JsonObject cash(Store store, JsonObject user, BigDecimal delta, String cause, String tooLittle) {
        BigDecimal balance = Json.dec(user, "cashBalance").add(delta);
        if (balance.signum() < 0) {
            throw new Refusal(tooLittle);
        }
        user.addProperty("cashBalance", balance);
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId("cashHistory"));
        row.addProperty("userId", Json.str(user, "id"));
        row.addProperty("cause", cause);
        row.addProperty("count", delta.toPlainString());
        row.addProperty("ctimestr", Store.now());
        row.addProperty("balance", balance.toPlainString());
        store.table("cashHistory").add(row);
        return row;
    }
}
