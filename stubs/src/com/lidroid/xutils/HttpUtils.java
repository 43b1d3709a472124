// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: posts the body parameters as a UTF-8 form
// off the main thread and reports the answer to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Kept only: answers are never cached. */
    private long currentHttpCacheExpiry;

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentHttpCacheExpiry = expiry;
        return this;
    }

    /** Starts the request and returns the worker thread that runs it. */
    public <T> Object send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        callBack.onStart();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                int status = 0;
                String body = null;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] form = encodeForm(params).getBytes("UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                    status = conn.getResponseCode();
                    // xUtils counts any status below 300 as success; here only 200 does, so a 204
                    // goes to onFailure.
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            body = new String(in.readAllBytes(), "UTF-8");
                        }
                        message = null;
                    } else {
                        message = conn.getResponseMessage();
                        if (message == null) {
                            message = "HTTP " + status;
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    message = e.toString();
                }
                final int finalStatus = status;
                final String finalBody = body;
                final String finalMessage = message;
                mainHandler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (finalBody != null) {
                            callBack.onSuccess(new ResponseInfo<T>((T) finalBody));
                        } else {
                            callBack.onFailure(new HttpException(finalStatus), finalMessage);
                        }
                    }
                });
            }
        }, "HttpUtils " + url);
        worker.setDaemon(true);
        worker.start();
        // xUtils returns an HttpHandler that can cancel the request; here the caller gets the
        // worker Thread, and onLoading is never called.
        return worker;
    }

    /** name=value pairs joined by '&'; a null value is sent as an empty one. */
    private static String encodeForm(RequestParams params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.getBodyParams()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=');
                if (p.getValue() != null) {
                    sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
