package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a plain web server or CDN (not any real service): GET answers the bytes stored
 * under the request's path, 404 for a path that holds nothing.
 */
public class WebFilesHandler implements HttpHandler {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Stores {@code body} under {@code path} (e.g. "/img/a.png"). */
    public WebFilesHandler put(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    /** The bytes stored under {@code path}, or null. */
    public byte[] get(String path) {
        return files.get(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || body == null) {
            StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.reply(exchange, 200, "application/octet-stream", body);
    }
}
