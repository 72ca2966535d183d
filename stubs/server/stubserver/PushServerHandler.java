package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server (host push.stub.example, paths under /push/). The apps it knows and
 * their certificates per push system (7 Huawei, 3 OPPO, 4 vivo, 1 Xiaomi) are push-apps.json
 * beside this file. Form fields clientId and deviceId come with every request; an unknown
 * clientId gets code 1023 (no push config). certificate (pushType): [the system's appId/appKey,
 * Xiaomi's as xmAppId/xmAppKey]; device, token, error: stored under the app and device.
 */
public class PushServerHandler implements HttpHandler {

    private final Map<String, Map<String, Map<String, String>>> apps;
    /** Paths called, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** What each device (clientId/deviceId) has sent: its info, pushType, token, error message. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public PushServerHandler() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/push-apps.json")), StandardCharsets.UTF_8);
        apps = new Gson().fromJson(json, new TypeToken<Map<String, Map<String, Map<String, String>>>>() {}.getType());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/push/", "");
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        calls.add(path);
        Map<String, Map<String, String>> certificates = apps.get(form.get("clientId"));
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("certificate|device|token|error")) {
            StubServer.replyJson(exchange, 404, "{}");
            return;
        }
        if (certificates == null) {
            reply(exchange, 1023, "no push config for this app", null);
            return;
        }
        if (path.equals("certificate")) {
            String type = form.get("pushType");
            String system = type != null && type.matches("[734]") ? type : "1";
            Map<String, String> own = certificates.getOrDefault(system, Map.of());
            Map<String, String> xiaomi = certificates.getOrDefault("1", Map.of());
            JsonObject first = new JsonObject();
            first.addProperty("appId", own.get("appId"));
            first.addProperty("appKey", own.get("appKey"));
            JsonObject second = new JsonObject();
            second.addProperty("xmAppId", xiaomi.get("appId"));
            second.addProperty("xmAppKey", xiaomi.get("appKey"));
            JsonArray list = new JsonArray();
            list.add(first);
            list.add(second);
            reply(exchange, 0, "ok", list);
            return;
        }
        Map<String, String> device = devices.computeIfAbsent(form.get("clientId") + "/" + form.get("deviceId"), k -> new ConcurrentHashMap<>());
        device.putAll(form);
        reply(exchange, 0, "ok", path.equals("token") ? new JsonPrimitive(form.get("token")) : null);
    }

    private static void reply(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        StubServer.replyJson(exchange, 200, result.toString());
    }
}
