/*
 * Sends one GET or POST on the calling thread and answers the response body decoded as UTF-8. An
 * optional body goes out as form data, and the context only supplies the User-Agent. Any
 * exception, and any status outside 2xx, gives "" instead, and the connection is closed on every
 * path.
 */
package com.tortatix.dfga.sdk.http;

import android.content.Context;

import com.tortatix.dfga.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A synchronous HTTP request that answers the body text, or "" when the request fails or the
 * server does not answer 2xx.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private final String url;
    private final HttpMethod method;
    private Context context;
    private String body;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    /** The app whose package name is sent as the User-Agent. */
    public HttpRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /** A form-encoded body, for POST. */
    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public String execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait at most 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            if (context != null) {
                // The app's package name is sent as the User-Agent.
                connection.setRequestProperty("User-Agent", context.getPackageName());
            }
            if (body != null) {
                // Any set body is sent as form data whatever the method; ApiClient sets one only
                // for POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps only 200–299: 204 gives 2 and passes, while 304 gives 3 and
            // is rejected.
            if (status / 100 != 2) {
                Logger.error("HTTP " + status + " for " + url);
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across reads stays whole.
                return text.toString("UTF-8");
            }
        } catch (Exception e) {
            // A malformed url, a timeout or an I/O error all end as "", just like a non-2xx
            // answer, so callers can't tell them apart.
            Logger.error("request failed: " + url + " " + e);
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path, the early returns included.
                connection.disconnect();
            }
        }
    }
}
