/*
 * Sends form-encoded POST requests, each on a fresh background thread, and hands the reply text or
 * the IOException to an IRequestCallback on the main thread. post drives the flow: buildQuery
 * turns the map into the body, request opens the connection through serverUrl and reads the whole
 * reply, and mainHandler carries the outcome back. Every request sends the device summary from
 * setDeviceInfo as a header. Requests sent before setDeviceInfo is called carry an empty one.
 */
package com.ixbezo.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POSTs off the main thread, answered on the main thread. The system property
 * ixbezo.server (such as http://127.0.0.1:8080), when set, replaces each request URL's scheme and
 * host and keeps its path.
 */
public class HttpClient {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread finished
     * the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared by all requests; empty until setDeviceInfo is called.
     */
    private static String deviceInfo = "";

    public static void setDeviceInfo(String info) {
        deviceInfo = info;
    }

    public static void post(final String url, final Map<String, String> params, final IRequestCallback callback) {
        // One unpooled thread per request, so requests run at the same time and their callbacks
        // may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(url, buildQuery(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any HTTP status reaches requestSuccess, because request returns the
                            // error body for codes of 400 and above; the callback must read the
                            // body to tell success from failure.
                            callback.requestSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    // Only an IOException, such as a timeout or an unknown host, is routed to
                    // requestFail. The log shows the URL as given, not the one serverUrl rewrote.
                    LogUtils.warn("request failed: " + url + " " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.requestFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * URL-encoded k=v pairs joined by &amp;, empty for none; a null value is sent empty.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // Pairs follow the map's iteration order. For example, {a: "x y", b: null} gives
            // a=x+y&b=, as URLEncoder writes a space as +.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("ixbezo.server");
        if (StringUtils.isEmpty(server)) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        // Trailing slashes on the override are stripped; the path starts with its own slash, so
        // the join has exactly one.
        return server.replaceAll("/+$", "") + path;
    }

    private static String request(String url, String form) throws IOException {
        // The override is read on every request, so a change to the system property applies from
        // the next call.
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            // Connect and read each wait up to 15 seconds. When a wait runs out, an IOException is
            // raised, and post turns it into requestFail.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Device-Info", deviceInfo);
            // The body must be written before getResponseCode is called; try-with-resources closes
            // the stream once the form is written.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getErrorStream can be null when the server sent no body, hence the empty reply
            // below.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            try (InputStream body = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads in 4 KB chunks until end of stream. The whole reply is held in memory and
                // decoded as UTF-8 whatever charset the response declares.
                while ((n = body.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs on success and failure alike, releasing the connection after the body has been
            // read.
            conn.disconnect();
        }
    }
}
