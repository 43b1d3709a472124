/*
 * Stand-in for the app's backend server, which can't be had: the JSON services the app calls
 * through ServiceHelper at http://203.0.113.x/rest/NAME.html (and NAME.do). Written from the
 * app's callers: each endpoint reads the form fields they send and answers in the shape of the
 * entity they parse (Gson field names), working for real on the seed data (seed.json beside
 * this class), which it changes in memory for the run.
 *
 * Plain JDK HttpServer on 127.0.0.1 at a free port. Tests and the start:
 *     BackendServer server = new BackendServer();
 *     server.start();
 *     System.setProperty("ihg.server", server.rootUrl());   // ServiceHelper re-points to it
 *     ...
 *     server.stop();
 */
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routing, the answer envelope and the files. Every answer to an endpoint is
 * {"head":{"result":0,"message":"成功"},"body":...}; a refusal has result > 0 and its message
 * (result 1 "需要登录" when a signed-in user is needed, see {@link Req#user}). GET
 * {root}files/NAME serves the files the server hands out (seed pictures, the update APK,
 * uploaded images).
 */
public class BackendServer {
    private static final Pattern ENDPOINT = Pattern.compile("([A-Za-z0-9_]+)\\.(html|do)");

    /** The areas of endpoints, one class each (see Endpoints). */
    private static List<Endpoints> areas() {
        return Arrays.<Endpoints>asList(
                new AppEndpoints(),        // app version and update file
                new SignInEndpoints(),     // login, register, passwords
                new HomeEndpoints(),       // cities, districts, business types, nearby shops, shop search
                new ShopCenterEndpoints(), // shop centres and their shops
                new GoodsEndpoints(),      // goods categories and lists, shop and goods details
                new AdEndpoints(),         // ad banners and ad pages
                new OrderEndpoints(),      // deals and their payment
                new DrawEndpoints(),       // cloud purchase: draw items bought in shares
                new FreeOrderEndpoints(),  // free-order queue
                new MyEndpoints(),         // "my" centre: profile, head image, name, addresses
                new AccountEndpoints(),    // cash and coin records, withdrawal, recharge
                new RecordEndpoints(),     // my orders and draw records, comments, feedback
                new InfoEndpoints());      // about, common questions, inviter
    }

    private final Map<String, Endpoints.Handler> routes = new HashMap<String, Endpoints.Handler>();
    private final Map<Class<?>, Endpoints> areas = new LinkedHashMap<Class<?>, Endpoints>();
    private HttpServer http;
    private Store store;

    /** Loads the seed and starts answering at {@link #rootUrl}. */
    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/rest/");
        routes.clear();
        areas.clear();
        for (Endpoints area : areas()) {
            area.store = store;
            area.register(new Endpoints.Routes() {
                public void on(String name, Endpoints.Handler handler) {
                    if (routes.put(name, handler) != null) {
                        throw new IllegalStateException("two handlers for " + name);
                    }
                }
            });
            try {
                area.start();
            } catch (Exception e) {
                throw new IOException("starting " + area.getClass().getSimpleName(), e);
            }
            areas.put(area.getClass(), area);
        }
        http.createContext("/rest/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The server root that ServiceHelper's setting (ihg.server) takes: http://127.0.0.1:port/rest/ */
    public String rootUrl() {
        return store.root;
    }

    /** A copy of the user's record (id, mobile, name, coinBalance, cashBalance, ...), or null. */
    public JsonObject user(String mobile) {
        synchronized (store) {
            JsonObject u = store.userByMobile(mobile);
            return u == null ? null : u.deepCopy();
        }
    }

    /** An area of this server, for the test-facing reads it offers. */
    public <T extends Endpoints> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Forgets every sign-in, as a server restart would: the next signed-in request is answered 需要登录. */
    public void expireSessions() {
        synchronized (store) {
            store.expireSessions();
        }
    }

    /**
     * For tests: the live rows of a table of the data ("businessTypes", "goods", ...), to change
     * them for a test's own run; the test puts them back, since the server serves its whole class.
     */
    public List<JsonObject> table(String name) {
        synchronized (store) {
            return store.table(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getPath().substring("/rest/".length());
            if ("GET".equals(ex.getRequestMethod()) && rest.startsWith("files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(rest.substring("files/".length()));
                }
                if (file == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=UTF-8", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, contentType(rest), file);
                }
                return;
            }
            Matcher m = ENDPOINT.matcher(rest);
            Endpoints.Handler handler = m.matches() ? routes.get(m.group(1)) : null;
            if (handler == null) {
                answer(ex, HttpURLConnection.HTTP_NOT_FOUND, envelope(HttpURLConnection.HTTP_NOT_FOUND, "没有这个接口：" + rest, null));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, HttpURLConnection.HTTP_BAD_METHOD, envelope(HttpURLConnection.HTTP_BAD_METHOD, "请用 POST", null));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            Req q = new Req(params, store);
            Object result;
            try {
                readParams(ex, params, q.files);
                synchronized (store) {
                    result = handler.handle(q);
                }
            } catch (Refusal r) {
                answer(ex, HttpURLConnection.HTTP_OK, envelope(r.result, r.getMessage(), null));
                return;
            }
            answer(ex, HttpURLConnection.HTTP_OK, envelope(0, "成功", result));
        } catch (Exception e) {
            e.printStackTrace();
            answer(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, envelope(HttpURLConnection.HTTP_INTERNAL_ERROR, "服务器错误：" + e, null));
        }
    }

    private static JsonObject envelope(int result, String message, Object answer) {
        JsonObject head = new JsonObject();
        head.addProperty("result", result);
        head.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("head", head);
        Reply reply = answer instanceof Reply ? (Reply) answer : Reply.body(answer);
        if (reply.body != null) {
            out.add("body", reply.body);
        }
        for (String key : reply.top.keySet()) {
            out.add(key, reply.top.get(key));
        }
        return out;
    }

    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            readForm(query, params);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            readMultipart(ex, type, params, files);
        } else {
            readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
    }

    /** name=value pairs joined by '&', urlencoded in UTF-8 (the app's form posts). */
    private static void readForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * multipart/form-data (ServiceHelper.upload: submitHeaderImage.html with the text part userId
     * and the file part headImage): the text parts go into params (UTF-8), the file parts (those
     * with a filename) into files.
     */
    private static void readMultipart(HttpExchange ex, String contentType, Map<String, String> params,
            Map<String, byte[]> files) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            throw new Refusal("multipart 请求缺少 boundary");
        }
        // CRLF first, so that the first delimiter reads like every later one
        byte[] raw = ex.getRequestBody().readAllBytes();
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < body.length && body[at + delimiter.length] != '-') {
            int headersEnd = indexOf(body, blank, at + delimiter.length);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (next < 0) {
                throw new Refusal("multipart 请求不完整");
            }
            String headers = new String(body, at + delimiter.length, headersEnd - at - delimiter.length,
                    StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next);
            if (name.find()) {
                if (headers.toLowerCase().contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void answer(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = ex.getResponseBody();
        out.write(content);
        out.close();
    }
}
