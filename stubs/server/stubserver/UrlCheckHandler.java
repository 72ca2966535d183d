package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the resource-URL check's server (not any real service). It knows games by app id
 * and game type, hosts each game's published resource files under /res/, and answers:
 * GET /netcheck/gameId?appId&gameType, GET /netcheck/updateConfig?gameId (the game's update
 * URLs), POST /netcheck/verifyMd5 (gameId, md5List): code 0 when the posted MD5s are those of the
 * files it publishes under the paths of the game's URLs, in order; 1 otherwise. Answers are
 * {"code", "msg", "data"}.
 */
public class UrlCheckHandler implements HttpHandler {

    private final Map<String, String> gameIds = new ConcurrentHashMap<>();
    private final Map<String, List<String>> updateUrls = new ConcurrentHashMap<>();
    private final WebFilesHandler files = new WebFilesHandler();

    /** Registers a game: its id for an app id and game type. */
    public UrlCheckHandler game(String appId, String gameType, String gameId) {
        gameIds.put(appId + "/" + gameType, gameId);
        return this;
    }

    /** Publishes a resource file, served at /res/{path}. */
    public UrlCheckHandler publish(String path, String content) {
        files.put("/res/" + path, content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Sets the game's update URLs (first, second, third). */
    public UrlCheckHandler updateUrls(String gameId, String... urls) {
        updateUrls.put(gameId, Arrays.asList(urls));
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.form(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        if (path.equals("/netcheck/gameId")) {
            String gameId = gameIds.get(query.get("appId") + "/" + query.get("gameType"));
            if (gameId != null) {
                JsonObject data = new JsonObject();
                data.addProperty("gameId", gameId);
                ok(answer, data);
            }
        } else if (path.equals("/netcheck/updateConfig")) {
            List<String> urls = updateUrls.get(String.valueOf(query.get("gameId")));
            if (urls != null) {
                JsonObject data = new JsonObject();
                String[] names = {"firstUrl", "secondUrl", "thirdUrl"};
                for (int i = 0; i < urls.size() && i < names.length; i++) {
                    data.addProperty(names[i], urls.get(i));
                }
                ok(answer, data);
            }
        } else if (path.equals("/netcheck/verifyMd5") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            List<String> urls = updateUrls.get(String.valueOf(form.get("gameId")));
            if (urls != null && String.join(",", expectedMd5s(urls)).equals(form.get("md5List"))) {
                ok(answer, null);
            } else {
                answer.addProperty("msg", "md5 mismatch");
            }
        } else {
            files.handle(exchange);
            return;
        }
        if (!answer.has("msg")) {
            answer.addProperty("msg", answer.get("code").getAsInt() == 0 ? "ok" : "not found");
        }
        StubServer.replyJson(exchange, 200, answer.toString());
    }

    private static void ok(JsonObject answer, JsonObject data) {
        answer.addProperty("code", 0);
        answer.add("data", data);
    }

    /** MD5s of the published files at the paths of the game's non-empty URLs. */
    private List<String> expectedMd5s(List<String> urls) {
        List<String> md5s = new ArrayList<>();
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                byte[] file = files.get(URI.create(url).getPath());
                md5s.add(file == null ? "" : md5(file));
            }
        }
        return md5s;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
