/*
 * Sends form POSTs to the push server and turns each answer into a StandardBaseResult for a
 * RequestCallback. Each public request builds its form and the Gson type of its reply. post then
 * adds the client and device ids read from PushState, resolves the base URL from resources and
 * enqueues the call on one shared OkHttpClient. Network, HTTP and parse outcomes all become a
 * result object, which deliver posts to the main looper, where code 0 selects onSuccess.
 * getInstance must run before any request, since it sets the Context that post reads.
 */
package com.tortatix.push.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.push.PushState;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.StandardBaseResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the push server, whose base URL is the string resource push_server_url. Every
 * request carries the app's client id and the device id; answers reach the callback on the main
 * thread.
 */
public class PushHttpClient {

    /** The device info of the last successful upload. */
    public static DeviceInfo uploadedDeviceInfo;

    /**
     * Created lazily. getInstance is synchronized, so two first calls on different threads cannot
     * create two clients.
     */
    private static PushHttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private Context context;

    public static synchronized PushHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushHttpClient();
        }
        // Replaced on every call with the application context, so the singleton never holds an
        // Activity. The context of the latest caller is the one that later requests use.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void pullCertificate(int pushSystemType, RequestCallback<List<CertificateInfo>> callback) {
        post("certificate", new FormBody.Builder().add("pushType", String.valueOf(pushSystemType)),
                new TypeToken<StandardBaseResult<List<CertificateInfo>>>() {}.getType(), callback);
    }

    public void uploadDeviceInfo(final DeviceInfo deviceInfo, final RequestCallback<String> callback) {
        // String.valueOf turns a null field into the text null rather than dropping it from the
        // form.
        FormBody.Builder form = new FormBody.Builder()
                .add("deviceName", String.valueOf(deviceInfo.getDeviceName()))
                .add("sysVersion", String.valueOf(deviceInfo.getSysVersion()))
                .add("resolution", String.valueOf(deviceInfo.getResolution()));
        // Wraps the caller's callback so that uploadedDeviceInfo is set on the main thread before
        // the caller hears of success. A failure leaves the previous value in place.
        post("device", form, new TypeToken<StandardBaseResult<String>>() {}.getType(), new RequestCallback<String>() {
            @Override
            public void onFailure(StandardBaseResult<String> result) {
                callback.onFailure(result);
            }

            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                uploadedDeviceInfo = deviceInfo;
                callback.onSuccess(result);
            }
        });
    }

    public void uploadToken(int pushSystemType, String token, RequestCallback<String> callback) {
        post("token", new FormBody.Builder().add("pushType", String.valueOf(pushSystemType)).add("token", token),
                new TypeToken<StandardBaseResult<String>>() {}.getType(), callback);
    }

    public void reportError(String message, RequestCallback<String> callback) {
        post("error", new FormBody.Builder().add("message", message),
                new TypeToken<StandardBaseResult<String>>() {}.getType(), callback);
    }

    private <T> void post(String path, FormBody.Builder form, final Type resultType, final RequestCallback<T> callback) {
        // The ids are read at send time, not cached, so changed app or device info applies to the
        // next request. A null id is sent as an empty field.
        String clientId = PushState.getInstance().getAppInfo(context).getAppClientId();
        String deviceId = PushState.getInstance().getDeviceInfo(context).getDeviceId();
        form.add("clientId", clientId == null ? "" : clientId).add("deviceId", deviceId == null ? "" : deviceId);
        // The path is appended without a separator, so the resource value needs its trailing
        // slash: a base ending in /api/ sends token requests to /api/token. If the resource is
        // missing, the id is 0 and getString throws here on the caller's thread before anything is
        // enqueued.
        int id = context.getResources().getIdentifier("push_server_url", "string", context.getPackageName());
        Request request = new Request.Builder().url(context.getString(id) + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts get code -1 and the exception text as their
                // message.
                deliver(new StandardBaseResult<T>(-1, String.valueOf(e)), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StandardBaseResult<T> result;
                try {
                    // A non-2xx reply keeps its HTTP status as the code, so a 503 becomes code 503
                    // and reaches onFailure. A 2xx reply is parsed, and the code in its body
                    // decides the outcome.
                    result = response.isSuccessful() ? gson.<StandardBaseResult<T>>fromJson(response.body().string(), resultType)
                            : new StandardBaseResult<T>(response.code(), response.message());
                } catch (RuntimeException e) {
                    // Gson parse errors are runtime exceptions. Catching them turns a malformed
                    // body into code -1 instead of letting the exception escape on OkHttp's
                    // thread.
                    result = new StandardBaseResult<T>(-1, String.valueOf(e));
                } finally {
                    // Closing in finally releases the connection whether or not parsing succeeded.
                    response.close();
                }
                deliver(result, callback);
            }
        });
    }

    private <T> void deliver(final StandardBaseResult<T> result, final RequestCallback<T> callback) {
        // OkHttp calls back on its own threads. Posting to the main looper lets callbacks touch
        // the UI and keeps the writes to uploadedDeviceInfo on one thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only code 0 counts as success. HTTP failures carry their status and network or
                // parse failures carry -1, so neither can reach onSuccess.
                if (result.getCode() == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
