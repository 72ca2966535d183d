package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the crash log server (not the real service), on dlog.mainland.example and
 * dlog.overseas.example. POST /start?appId= answers a registered app whose body is signed with its
 * key with a temporary storage key, the storage path, region and bucket; POST /attach?appId= keeps
 * the signed crash record. Storage is {@link CrashStorageHandler} on the bucket's host, which falls
 * under the certificate's *.cos.stub.myqcloud.com.
 */
public final class CrashLogHandler implements HttpHandler {

    public static final String REGION = "stub";
    public static final String BUCKET = "crashlog";

    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final List<JSONObject> attached = new ArrayList<>();
    private final CrashStorageHandler storage = new CrashStorageHandler();

    /** Serves a new crash log server and its storage under their host names. */
    public static CrashLogHandler serve() {
        CrashLogHandler handler = new CrashLogHandler();
        StubServer.get().host("dlog.mainland.example", handler).host("dlog.overseas.example", handler)
                .host(BUCKET + ".cos." + REGION + ".myqcloud.com", handler.storage);
        return handler;
    }

    /** Registers an app with the key its bodies are signed with. */
    public CrashLogHandler registerApp(String appId, String appKey) {
        appKeys.put(appId, appKey);
        return this;
    }

    /** The crash records attached so far. */
    public synchronized List<JSONObject> attached() {
        return new ArrayList<>(attached);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod()) || !(path.equals("/start") || path.equals("/attach"))) {
            StubServer.replyJson(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        String appId = StubServer.form(ex.getRequestURI().getRawQuery()).get("appId");
        JSONObject body;
        try {
            body = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServer.replyJson(ex, 400, "{\"code\":400,\"message\":\"bad json\"}");
            return;
        }
        String appKey = appId == null ? null : appKeys.get(appId);
        if (appKey == null) {
            StubServer.replyJson(ex, 200, "{\"code\":1001,\"message\":\"unknown app\"}");
        } else if (!appId.equals(body.optString("appId")) || !sign(body, appKey).equals(body.optString("sign"))) {
            StubServer.replyJson(ex, 200, "{\"code\":1002,\"message\":\"bad sign\"}");
        } else if (path.equals("/start")) {
            JSONObject data = new JSONObject();
            try {
                data.put("cosCredential", storage.issue(1800)).put("storagePath", "crash/")
                        .put("region", REGION).put("bucketName", BUCKET);
                StubServer.replyJson(ex, 200, new JSONObject().put("code", 0).put("message", "ok").put("data", data).toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            synchronized (this) {
                attached.add(body);
            }
            StubServer.replyJson(ex, 200, "{\"code\":0,\"message\":\"ok\"}");
        }
    }

    /** MD5 hex of the values of every key but sign and logcat, in key order, then the app key. */
    private static String sign(JSONObject body, String appKey) {
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, String.valueOf(body.opt(key)));
        }
        sorted.remove("sign");
        sorted.remove("logcat");
        StringBuilder text = new StringBuilder();
        for (String value : sorted.values()) {
            text.append(value);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + appKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
