// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/** Small helpers for the Gson records the store keeps. */
public final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** Any value (record, list, string, number...) as a JSON tree. */
    public static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    /** A field as text (numbers too); null when absent or JSON null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A numeric field (or numeric text); 0 when absent or empty. */
    public static BigDecimal dec(JsonObject o, String field) {
        String s = str(o, field);
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** An integer field (or integer text); 0 when absent or empty. */
    public static int num(JsonObject o, String field) {
        return dec(o, field).intValue();
    }

    /** A copy of the named fields that the record holds (the shape of an app entity). */
    public static JsonObject pick(JsonObject src, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            JsonElement e = src.get(f);
            if (e != null && !e.isJsonNull()) {
                out.add(f, e.deepCopy());
            }
        }
        return out;
    }

    /** The records as a JSON array. */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    /** Text equality of a field with a value, numbers compared as text ("1" equals 1). */
    public static boolean is(JsonObject o, String field, String value) {
        String s = str(o, field);
        return s != null && s.equals(value);
    }
}
