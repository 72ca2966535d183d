/*
 * Checks method, app, sign and uid in that order, then either appends a published moment, stamped
 * with a counter id and the current time, to the list kept for that app and uid, or builds a
 * profile from that list; every answer except 405 goes out with HTTP status 200 and the outcome in
 * its code.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the moments service (not any real service): signed form POSTs to
 * /api/moment/publish (keeps the posted moment under the app and the player's uid, answers it with
 * its new id and time) and /api/moment/userInfo (the player's profile made from the moments it
 * keeps). The sign is the MD5 of the other values ordered by key, followed by the app's key.
 * Answers are {code, message, result}.
 */
public class MomentHandler implements HttpHandler {

    private final Gson gson = new Gson();
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> moments = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    /** Lets an app in, with the key its requests are signed with. */
    public MomentHandler app(String appId, String appKey) {
        appKeys.put(appId, appKey);
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        String appId = form.getOrDefault("appId", "");
        String uid = form.getOrDefault("uid", "");
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only", null);
        } else if (!appKeys.containsKey(appId)) {
            answer(exchange, 1001, "unknown app", null);
        } else if (!StubServer.sign(form, appKeys.get(appId)).equals(form.get("sign"))) {
            answer(exchange, 1002, "sign error", null);
        } else if (uid.isEmpty()) {
            answer(exchange, 1003, "uid is empty", null);
        } else if (path.equals("/api/moment/publish")) {
            publish(exchange, appId + "/" + uid, form);
        } else if (path.equals("/api/moment/userInfo")) {
            List<JsonObject> kept = moments.getOrDefault(appId + "/" + uid, new ArrayList<JsonObject>());
            JsonObject info = new JsonObject();
            info.addProperty("uid", uid);
            info.addProperty("roleId", form.getOrDefault("roleId", ""));
            info.addProperty("serverId", form.getOrDefault("serverId", ""));
            info.addProperty("momentCount", kept.size());
            if (!kept.isEmpty()) {
                JsonObject last = kept.get(kept.size() - 1);
                info.add("lastMomentId", last.get("momentId"));
                info.add("lastPublishTime", last.get("publishTime"));
            }
            answer(exchange, 0, "success", info);
        } else {
            answer(exchange, 1004, "no such api", null);
        }
    }

    private void publish(HttpExchange exchange, String player, Map<String, String> form) throws IOException {
        JsonObject moment;
        try {
            moment = gson.fromJson(form.getOrDefault("moment", ""), JsonObject.class);
        } catch (JsonParseException e) {
            moment = null;
        }
        if (moment == null || !(moment.has("content") || moment.has("images") || moment.has("video"))) {
            answer(exchange, 1005, "empty moment", null);
            return;
        }
        moment.addProperty("momentId", "m" + ids.incrementAndGet());
        moment.addProperty("uid", form.get("uid"));
        moment.addProperty("roleId", form.getOrDefault("roleId", ""));
        moment.addProperty("publishTime", System.currentTimeMillis());
        moments.computeIfAbsent(player, k -> new CopyOnWriteArrayList<>()).add(moment);
        answer(exchange, 0, "success", moment);
    }

    private void answer(HttpExchange exchange, int code, String message, JsonObject result) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (result != null) {
            body.add("result", result);
        }
        StubServer.replyJson(exchange, code == 405 ? 405 : 200, gson.toJson(body));
    }
}
