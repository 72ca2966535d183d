package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the COS API server (not any real service): signed form POSTs to
 * /api/app/pathRule (the upload/download rule of a business type, under the given storage and CDN
 * hosts), /api/asset/put (keeps an asset's url under appId + uuid) and /api/asset/get (gives it
 * back). The sign is the MD5 of the other values ordered by key, followed by the app's key.
 */
public class CosApiHandler implements HttpHandler {

    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, String> assets = new ConcurrentHashMap<>();
    private final String storageHost;
    private final String cdnHost;

    public CosApiHandler(String storageHost, String cdnHost) {
        this.storageHost = storageHost;
        this.cdnHost = cdnHost;
    }

    /** Lets an app in, with the key its requests are signed with. */
    public CosApiHandler app(String appId, String appKey) {
        appKeys.put(appId, appKey);
        return this;
    }

    /** The url kept for an asset, or null. */
    public String asset(String appId, String uuid) {
        return assets.get(appId + "/" + uuid);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        String appId = form.getOrDefault("appId", "");
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.replyJson(exchange, 405, "{\"code\":405,\"msg\":\"POST only\"}");
        } else if (!appKeys.containsKey(appId)) {
            StubServer.replyJson(exchange, 200, "{\"code\":1001,\"msg\":\"unknown app\"}");
        } else if (!StubServer.sign(form, appKeys.get(appId)).equals(form.get("sign"))) {
            StubServer.replyJson(exchange, 200, "{\"code\":1002,\"msg\":\"sign error\"}");
        } else if (path.equals("/api/app/pathRule")) {
            String type = form.getOrDefault("businessType", "");
            if (type.isEmpty()) {
                StubServer.replyJson(exchange, 200, "{\"code\":1003,\"msg\":\"businessType is empty\"}");
                return;
            }
            String rule = "/" + appId + "/" + type + "/{uid}";
            StubServer.replyJson(exchange, 200, "{\"code\":0,\"result\":{\"path\":\"" + rule + "\",\"pathRule\":\"" + rule
                    + "\",\"host\":\"" + storageHost + "\",\"cdnHost\":\"" + cdnHost + "\",\"bucket\":\"bucket-" + appId
                    + "\",\"region\":\"stub\",\"cutRule\":\"\",\"defaultPicture\":\"\",\"spamPicture\":\"\",\"isSpam\":0,\"bucketAcl\":0}}");
        } else if (path.equals("/api/asset/put") && !form.getOrDefault("uuid", "").isEmpty()) {
            assets.put(appId + "/" + form.get("uuid"), form.getOrDefault("url", ""));
            StubServer.replyJson(exchange, 200, "{\"code\":0}");
        } else if (path.equals("/api/asset/get") && assets.containsKey(appId + "/" + form.get("uuid"))) {
            StubServer.replyJson(exchange, 200, "{\"code\":0,\"result\":{\"url\":\""
                    + assets.get(appId + "/" + form.get("uuid")) + "\"}}");
        } else {
            StubServer.replyJson(exchange, 200, "{\"code\":1004,\"msg\":\"no such asset or api\"}");
        }
    }
}
