/*
 * Builds one form request from a url, a method, params and headers, and runs it on a shared OkHttp
 * client. execute blocks and calls back on the calling thread; request enqueues and posts the
 * result to the main thread through deliver. Both paths go through read, which turns a non-2xx
 * status into an IOException, so onError covers network and status failures alike and onResponse
 * only gets a 2xx body.
 */
package com.tortatix.activity.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单请求 (OkHttp). request 异步, 结果回到主线程; execute 同步, 结果在调用线程
 */
public class HttpEngine {

    public enum Method {
        GET, POST
    }

    /**
     * One client for all instances, so connections and threads are shared; connect and read each
     * time out after 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posted
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Method method;
    /**
     * params and headers may stay null; buildRequest then sends none.
     */
    private Map<String, String> params;
    private Map<String, String> headers;

    public HttpEngine(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public HttpEngine setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpEngine setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * For GET the params become query parameters; for POST they become a url-encoded form body,
     * empty when there are none. A null value is sent as "", so {a: null} gives a= in both cases.
     */
    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        if (method == Method.GET) {
            // HttpUrl.get throws on a malformed url; both callers build inside a try and report it
            // through onError.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            builder.url(url).post(form.build());
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // A header with a null name or value is dropped; header() replaces any earlier
                // value under the same name.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Reads the whole body before checking the status, so the error message carries it, e.g. HTTP
     * 404 followed by the page text.
     */
    private static String read(Response response) throws IOException {
        try {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + body);
            }
            return body;
        } finally {
            // Closing in finally releases the connection on both the success and the error path.
            response.close();
        }
    }

    /**
     * 同步请求, 回调在调用线程
     */
    public void execute(HttpCallback<String> callback) {
        // The success callback runs outside the try, so an exception thrown by onResponse reaches
        // the caller instead of turning into onError.
        String body;
        try {
            // Blocks the calling thread until the reply arrives or a timeout ends the call.
            body = read(CLIENT.newCall(buildRequest()).execute());
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onResponse(body);
        }
    }

    /**
     * 异步请求, 回调在主线程
     */
    public void request(final HttpCallback<String> callback) {
        Request request;
        try {
            // Building first lets a bad url fail through deliver on the main thread, the same way
            // a network error does.
            request = buildRequest();
        } catch (final Exception e) {
            deliver(callback, null, e);
            return;
        }
        // OkHttp calls these methods on its own worker thread; each hands off to deliver rather
        // than calling back from there.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    deliver(callback, read(response), null);
                } catch (IOException e) {
                    // Covers non-2xx statuses and body read failures raised by read.
                    deliver(callback, null, e);
                }
            }
        });
    }

    /**
     * With a null callback the result is dropped; otherwise one of onError or onResponse runs on
     * the main thread, onError whenever an error is given.
     */
    private static void deliver(final HttpCallback<String> callback, final String body, final Throwable error) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onResponse(body);
                }
            }
        });
    }
}
