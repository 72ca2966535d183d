package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an activity page server (not any real service): GET of a page it holds, and the
 * pages' signed form POST /api/vote, which counts a vote for "option" and answers the count. The
 * sign is the MD5 of the other values ordered by key, followed by the page's signature key.
 */
public class ActivityPageHandler implements HttpHandler {

    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();
    private final String signKey;

    public ActivityPageHandler(String signKey) {
        this.signKey = signKey;
    }

    /** Holds a page under a path, e.g. "/pages/act.html". */
    public ActivityPageHandler page(String path, String html) {
        pages.put(path, html);
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(path)) {
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            } else if ("/api/vote".equals(path)) {
                Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
                if (!StubServer.sign(form, signKey).equals(form.get("sign"))) {
                    StubServer.replyJson(exchange, 403, "{\"code\":-1,\"message\":\"bad sign\"}");
                    return;
                }
                int count = votes.merge(form.get("option"), 1, Integer::sum);
                StubServer.replyJson(exchange, 200, "{\"code\":0,\"message\":\"success\",\"result\":{\"option\":\""
                        + form.get("option") + "\",\"votes\":" + count + "}}");
            } else {
                StubServer.replyJson(exchange, 404, "{\"code\":-1,\"message\":\"not found\"}");
            }
        } catch (Exception e) {
            StubServer.replyJson(exchange, 500, "{\"code\":-1,\"message\":\"" + e.getMessage() + "\"}");
        }
    }
}
