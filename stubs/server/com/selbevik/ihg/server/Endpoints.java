// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One area of the server's endpoints (one class per area, listed in BackendServer.AREAS). An
 * area registers its endpoints by name in {@link #register}; each endpoint reads the request
 * ({@link Req}), works on the {@link #store}, and returns the answer's body (any object Gson can
 * write, a JsonElement, or a {@link Reply} for fields beside the body), or throws a
 * {@link Refusal}.
 */
public abstract class Endpoints {
    /** Orders rows by their "sort" field (a number). */
    protected static final Comparator<JsonObject> BY_SORT = new Comparator<JsonObject>() {
        public int compare(JsonObject a, JsonObject b) {
            return Json.dec(a, "sort").compareTo(Json.dec(b, "sort"));
        }
    };

    /** Orders rows by their "distance" field (whole metres), nearest first. */
    protected static final Comparator<JsonObject> BY_DISTANCE = new Comparator<JsonObject>() {
        public int compare(JsonObject a, JsonObject b) {
            return Long.compare(Json.dec(a, "distance").longValue(), Json.dec(b, "distance").longValue());
        }
    };

    /** Orders rows by a time field ("yyyy-MM-dd HH:mm:ss"), latest first. */
    protected static Comparator<JsonObject> byLatest(final String field) {
        return new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Json.str(b, field).compareTo(Json.str(a, field));
            }
        };
    }

    /** The run's data; set before {@link #register} and {@link #start} are called. */
    protected Store store;

    /** An endpoint: the answer's body for a request. */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** Where an area registers its endpoints. */
    public interface Routes {
        /** Answers POST {root}NAME.html and NAME.do with the handler. */
        void on(String name, Handler handler);
    }

    /** Registers the area's endpoints, e.g. {@code routes.on("login", this::login)}. */
    protected abstract void register(Routes routes);

    /** Called once after the seed is loaded, before the first request (e.g. to add files). */
    protected void start() throws Exception {
    }

    /**
     * For tests: copies of the user's records of a table ("deals", "addresses", "feedback",
     * "lingQianQueue", "recharges", ...), in table order (the order they were added).
     */
    public List<JsonObject> rowsOf(String table, String userId) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject r : store.where(table, "userId", userId)) {
                out.add(r.deepCopy());
            }
            return out;
        }
    }

    /**
     * Alipay's notice of a payment (out_trade_no = the field's value in the table, trade_status,
     * total_fee): the paid row; null when the notice is not of a success; refused when the row is
     * unknown (the message then ends with the number) or the amount is not its payMoney.
     */
    protected JsonObject alipayPaid(Req q, String table, String field, String missing) {
        String no = q.required("out_trade_no", "缺少支付编号");
        JsonObject row = store.find(table, field, no);
        if (row == null) {
            throw new Refusal(missing + no);
        }
        String status = q.required("trade_status", "缺少交易状态");
        if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
            return null;
        }
        if (q.number("total_fee", "缺少金额").compareTo(Json.dec(row, "payMoney")) != 0) {
            throw new Refusal("金额不符");
        }
        return row;
    }

    /** The rows of the asked page (see {@link Req#pageIndex}, {@link Req#pageSize}). */
    protected static List<JsonObject> page(List<JsonObject> rows, Req q, int defaultSize) {
        int size = q.pageSize(defaultSize);
        long from = (long) q.pageIndex() * size;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (long i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get((int) i));
        }
        return out;
    }

    /** A page object as the app's list responses read it: {"hasNext":..,"data":[..]}. */
    protected static JsonObject pageBody(List<JsonObject> rows, Req q, int defaultSize) {
        int size = q.pageSize(defaultSize);
        long end = ((long) q.pageIndex() + 1) * size;
        JsonObject body = new JsonObject();
        body.addProperty("hasNext", end < rows.size());
        body.add("data", Json.array(page(rows, q, defaultSize)));
        return body;
    }

    /** The caller's position from its latitude and longitude fields; refused when missing. */
    protected static double[] location(Req q) {
        String message = "缺少位置信息（latitude、longitude）";
        return new double[] { q.number("latitude", message).doubleValue(),
                q.number("longitude", message).doubleValue() };
    }

    /** Distance in whole metres between the caller and a record's latitude/longitude. */
    protected static long distance(double[] from, JsonObject to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(Json.dec(to, "latitude").doubleValue());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Json.dec(to, "longitude").doubleValue() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
