// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in server's data for one run: the seed file (seed.json beside this class) loaded at
 * start, then changed in memory as the app asks. Each top-level array of the seed is a named
 * table of records (Gson JsonObjects), each top-level object a named settings object. Tables
 * that the seed doesn't hold start empty on first use. The text "${root}" in the seed stands for
 * the server's root URL (http://127.0.0.1:port/rest/); a seed picture
 * "${root}files/NAME.png" is drawn at load and served like every other file the server hands
 * out (see {@link #files}).
 *
 * Conventions shared by the areas: record ids are text ("1", "2", ...), new ones come from
 * {@link #nextId}; times are "yyyy-MM-dd HH:mm:ss" ({@link #now}); users are the "users" table
 * (id, mobile, password, name, coinBalance, cashBalance, headerImgUrl); a signed-in device is
 * recorded by {@link #signIn}.
 */
public final class Store {
    static final String SEED = "seed.json";

    /** The root URL of the server, ending in "/rest/". */
    public final String root;
    /** Files served at GET {root}files/NAME: name to content. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
    private final Map<String, JsonObject> objects = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
    /** Device code to the id of the user signed in on it. */
    private final Map<String, String> sessions = new HashMap<String, String>();

    Store(String root) throws IOException {
        this.root = root;
        String text;
        InputStream in = Store.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IOException("seed file not on the classpath: " + SEED);
        }
        try {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        text = text.replace("${root}", root);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (String name : seed.keySet()) {
            JsonElement e = seed.get(name);
            if (e.isJsonArray()) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement r : e.getAsJsonArray()) {
                    rows.add(r.getAsJsonObject());
                }
                tables.put(name, rows);
            } else if (e.isJsonObject()) {
                objects.put(name, e.getAsJsonObject());
            }
        }
        Matcher m = Pattern.compile(Pattern.quote(root + "files/") + "([A-Za-z0-9_.-]+\\.png)").matcher(text);
        while (m.find()) {
            if (!files.containsKey(m.group(1))) {
                files.put(m.group(1), picture(m.group(1)));
            }
        }
    }

    /** The named table (live list; created empty if the seed has none). */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The named settings object of the seed (live; created empty if the seed has none). */
    public JsonObject object(String name) {
        JsonObject o = objects.get(name);
        if (o == null) {
            o = new JsonObject();
            objects.put(name, o);
        }
        return o;
    }

    /** The first record of the table whose field has this value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject r : table(table)) {
            if (Json.is(r, field, value)) {
                return r;
            }
        }
        return null;
    }

    /** The records of the table whose field has this value (in table order). */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : table(table)) {
            if (Json.is(r, field, value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** A new id for the table's "id" field: one more than the highest so far. */
    public String nextId(String table) {
        return nextId(table, "id");
    }

    /** A new id for the table's key field: one more than the highest numeric one so far. */
    public synchronized String nextId(String table, String field) {
        String key = table + "." + field;
        Integer last = lastIds.get(key);
        if (last == null) {
            last = 0;
            for (JsonObject r : table(table)) {
                String s = Json.str(r, field);
                if (s != null && s.matches("\\d{1,9}")) {
                    last = Math.max(last, Integer.parseInt(s));
                }
            }
        }
        last = last + 1;
        lastIds.put(key, last);
        return String.valueOf(last);
    }

    public JsonObject userById(String id) {
        return id == null ? null : find("users", "id", id);
    }

    public JsonObject userByMobile(String mobile) {
        return mobile == null ? null : find("users", "mobile", mobile);
    }

    /** Records that the user is signed in on the device (login). */
    public void signIn(String devicecode, String userId) {
        sessions.put(devicecode, userId);
    }

    /** The id of the user signed in on the device, or null. */
    public String signedIn(String devicecode) {
        return sessions.get(devicecode);
    }

    void expireSessions() {
        sessions.clear();
    }

    /** The absolute URL of a path under the root, e.g. url("files/a.png"). */
    public String url(String path) {
        return root + path;
    }

    /** The current time as the app shows times: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Today as yyyy-MM-dd (the date part of {@link #now}). */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A small PNG in a colour of its own for a seed picture name. */
    static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (name.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.95f));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.getHSBColor(hue, 0.65f, 0.75f));
        g.fillOval(70, 30, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
