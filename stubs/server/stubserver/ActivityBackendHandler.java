package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the activity backend (not any real service): signed form POSTs to
 * /activity/mobile/*, answered from the activity data file beside this class
 * (activity-backend.json: app keys, activities, forum posts, roles, the redeem codes held by users of an app), and GET of the
 * activities' pages (/page/*.html), made from their entries. The sign is the
 * MD5 of the other values ordered by key, followed by the app's key.
 */
public class ActivityBackendHandler implements HttpHandler {

    private static final String PREFIX = "/activity/mobile/";

    private final JsonObject data;
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();

    public ActivityBackendHandler() throws IOException {
        this("stubs/server/stubserver/activity-backend.json");
    }

    public ActivityBackendHandler(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The form of the last signed request to an api (e.g. "getActivityList"), or null. */
    public Map<String, String> lastForm(String api) {
        return lastForms.get(api);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        JsonObject apps = data.getAsJsonObject("apps");
        String appId = form.getOrDefault("appId", "");
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/page/")) {
            page(exchange, path);
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.replyJson(exchange, 405, answer(405, "POST only", null));
        } else if (!path.startsWith(PREFIX)) {
            StubServer.replyJson(exchange, 404, answer(404, "no such api", null));
        } else if (!apps.has(appId)) {
            StubServer.replyJson(exchange, 200, answer(1001, "unknown app", null));
        } else if (!StubServer.sign(form, apps.get(appId).getAsString()).equals(form.get("sign"))) {
            StubServer.replyJson(exchange, 200, answer(1002, "sign error", null));
        } else {
            String api = path.substring(PREFIX.length());
            lastForms.put(api, form);
            StubServer.replyJson(exchange, 200, serve(api, appId, form));
        }
    }

    /** An activity's page: a small HTML page made from its entry (the one whose url has this path). */
    private void page(HttpExchange exchange, String path) throws IOException {
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (activity.getAsJsonObject("activityInfo").get("url").getAsString().endsWith(path)) {
                String title = activity.get("title").getAsString();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>activity " + activity.get("id").getAsString() + "</p></body></html>";
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StubServer.reply(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
    }

    private String serve(String api, String appId, Map<String, String> form) {
        String userId = form.containsKey("userId") ? form.get("userId") : form.getOrDefault("uid", "");
        switch (api) {
            case "getActivityList":
                return answer(0, "ok", activities(null, false, null));
            case "getActivityListByType":
                return answer(0, "ok", activities(form.get("activityType"), false, null));
            case "getActivityListHavePrize":
                return answer(0, "ok", activities(form.get("activityType"), true, null));
            case "getActivityById": {
                JsonArray found = activities(null, false, form.get("activityId"));
                return found.size() == 0 ? answer(2001, "no such activity", null) : answer(0, "ok", found.get(0));
            }
            case "getActivityData": {
                JsonObject result = new JsonObject();
                result.addProperty("appName", form.getOrDefault("appName", ""));
                result.addProperty("userId", userId);
                result.add("activities", activities(null, false, form.get("activityId")));
                return answer(0, "ok", result);
            }
            case "getSocialForumData": {
                JsonObject result = new JsonObject();
                result.addProperty("appName", form.getOrDefault("appName", ""));
                result.add("posts", select("forum", "activityId", form.get("activityId")));
                return answer(0, "ok", result);
            }
            case "getRolesWithServerId": {
                JsonArray roles = new JsonArray();
                for (JsonElement role : select("roles", "serverId", form.getOrDefault("serverId", ""))) {
                    if (userId.equals(role.getAsJsonObject().get("uid").getAsString())) {
                        roles.add(role);
                    }
                }
                return answer(0, "ok", roles);
            }
            case "redeemCodeVerify": {
                JsonObject codes = data.getAsJsonObject("redeemCodes").getAsJsonObject(form.getOrDefault("appName", ""));
                if (codes == null || !codes.has(userId)) {
                    return answer(3001, "no redeem code for this user", null);
                }
                if (!redeemed.add(appId + "/" + form.get("appName") + "/" + userId)) {
                    return answer(3002, "code already redeemed", null);
                }
                JsonObject result = new JsonObject();
                result.addProperty("code", codes.get(userId).getAsString());
                return answer(0, "ok", result);
            }
            default:
                return answer(404, "no such api", null);
        }
    }

    /** Activities of the given types (comma list, null = all), only with prizes, or of one id. */
    private JsonArray activities(String types, boolean prizeOnly, String id) {
        List<String> typeList = types == null || types.isEmpty() ? null : Arrays.asList(types.split(","));
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if ((typeList == null || typeList.contains(activity.get("type").getAsString()))
                    && (!prizeOnly || activity.get("hasPrize").getAsBoolean())
                    && (id == null || id.isEmpty() || id.equals(activity.get("id").getAsString()))) {
                result.add(activity);
            }
        }
        return result;
    }

    /** Items of a list whose field equals the value (null or empty value = all). */
    private JsonArray select(String list, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (value == null || value.isEmpty() || value.equals(element.getAsJsonObject().get(field).getAsString())) {
                result.add(element);
            }
        }
        return result;
    }

    private static String answer(int code, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (result != null) {
            answer.add("result", result);
        }
        return answer.toString();
    }
}
