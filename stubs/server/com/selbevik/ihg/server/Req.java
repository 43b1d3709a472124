// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to an endpoint: its form fields (the app's paramMap, plus the token and
 * devicecode ServiceHelper adds to every request) and, for a multipart upload, its files.
 */
public final class Req {
    final Map<String, String> params;
    /** The file parts of a multipart request: part name to content (empty for a form post). */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Store store;

    Req(Map<String, String> params, Store store) {
        this.params = params;
        this.store = store;
    }

    /** A form field, trimmed; null when absent or empty (the app sends a null value as empty). */
    public String param(String key) {
        String v = params.get(key);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    /** A form field that must be given; refused with the message otherwise. */
    public String required(String key, String message) {
        String v = param(key);
        if (v == null) {
            throw new Refusal(message);
        }
        return v;
    }

    /** A numeric form field that must be given; refused with the message when absent or not a number. */
    public BigDecimal number(String key, String message) {
        String v = required(key, message);
        try {
            return new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new Refusal(message);
        }
    }

    /** An optional integer field; the default when absent; refused when not a whole number >= 0. */
    public int count(String key, int defaultValue) {
        String v = param(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            int n = Integer.parseInt(v);
            if (n >= 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("参数 " + key + " 无效：" + v);
    }

    /**
     * The asked page, counted from 0: the callers send it as pageNo, or (the search screens) as
     * currentSize.
     */
    public int pageIndex() {
        return param("pageNo") != null ? count("pageNo", 0) : count("currentSize", 0);
    }

    /** The asked page size (pageSize), or the default when not sent. */
    public int pageSize(int defaultSize) {
        int size = count("pageSize", defaultSize);
        if (size == 0) {
            throw new Refusal("参数 pageSize 无效：0");
        }
        return size;
    }

    /** The device code ServiceHelper sends with every request ("" when the app has none). */
    public String devicecode() {
        String d = param("devicecode");
        return d == null ? "" : d;
    }

    /**
     * The signed-in user this request acts for. ServiceHelper sends the device code with every
     * request and the app sends back, as userId, the id that login.html handed out (the app
     * stores no token), so a request is signed in when its device is signed in (by a login from
     * that device) as the user it names:
     * <ul>
     * <li>no sign-in on the device: result 1 "需要登录" (ServiceHelper logs in again with the
     * stored user and repeats the request);</li>
     * <li>the userId sent names another existing user than the one signed in on the device:
     * "需要登录" too (the device now gets signed in as the user the app has stored);</li>
     * <li>the userId sent names no user: refused (a new login would not change the request);</li>
     * <li>no userId sent: the user signed in on the device.</li>
     * </ul>
     */
    public JsonObject user() {
        String signedIn = store.signedIn(devicecode());
        String userId = param("userId");
        if (userId != null && store.userById(userId) == null) {
            throw new Refusal("用户不存在");
        }
        if (signedIn == null || (userId != null && !userId.equals(signedIn))) {
            throw Refusal.needLogin();
        }
        JsonObject user = store.userById(signedIn);
        if (user == null) {
            throw Refusal.needLogin();
        }
        return user;
    }
}
