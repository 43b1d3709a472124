// Part of the stand-in for the app's backend server (see BackendServer): the app's versions.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Versions of the app ("appVersions": type, appId, version, description, file) and their update
 * files, served at {root}files/FILE.
 * <ul>
 * <li>checkVersion.html (MainTabActivity, WeDeSettingFragment: version, type): the newer
 * version as AppVersionObject (newVersion, downloadAddress = the file's absolute URL here, which
 * CommUtil.downloadApk fetches through the server setting); when there is none the request is
 * refused with "当前版本已是最新版本。" (the callers' onSuccess always offers the update).</li>
 * <li>getAppLastVersion.do (MainTabActivity.checkApkUpdate: appId): the latest version as
 * AppVersion (version, downloadUrl relative to the root, description), parsed from the whole
 * answer, so its fields stand beside head (and in body).</li>
 * </ul>
 */
public class AppEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("checkVersion", this::checkVersion);
        routes.on("getAppLastVersion", this::getAppLastVersion);
    }

    @Override
    protected void start() throws IOException {
        for (JsonObject v : store.table("appVersions")) {
            store.files.put(Json.str(v, "file"), apk(v));
        }
    }

    private Object checkVersion(Req q) {
        String version = q.required("version", "缺少版本号");
        String type = q.param("type") == null ? "1" : q.param("type");
        JsonObject latest = store.find("appVersions", "type", type);
        if (latest == null) {
            throw new Refusal("没有这个类型的应用：" + type);
        }
        if (compare(Json.str(latest, "version"), version) <= 0) {
            throw new Refusal("当前版本已是最新版本。");
        }
        JsonObject body = new JsonObject();
        body.addProperty("newVersion", Json.str(latest, "version"));
        body.addProperty("downloadAddress", store.url("files/" + Json.str(latest, "file")));
        body.addProperty("description", Json.str(latest, "description"));
        return body;
    }

    private Object getAppLastVersion(Req q) {
        String appId = q.required("appId", "缺少 appId");
        JsonObject latest = store.find("appVersions", "appId", appId);
        if (latest == null) {
            throw new Refusal("没有这个应用：" + appId);
        }
        JsonObject version = new JsonObject();
        version.addProperty("version", Json.str(latest, "version"));
        version.addProperty("downloadUrl", "files/" + Json.str(latest, "file"));
        version.addProperty("description", Json.str(latest, "description"));
        return Reply.body(version).topAll(version);
    }

    /**
     * Test-facing: makes the version of the app (type 1) the given one, with its update file
     * naming it, as when a new version is put on the server.
     */
    public void setVersion(String version) throws IOException {
        synchronized (store) {
            JsonObject latest = store.find("appVersions", "type", "1");
            latest.addProperty("version", version);
            store.files.put(Json.str(latest, "file"), apk(latest));
        }
    }

    /** Compares version names part by part as numbers ("1.10" > "1.9"); non-digits separate parts. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** The update file: no real build of the app exists here, so a zip that names its version. */
    private static byte[] apk(JsonObject v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("versionName=" + Json.str(v, "version") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
