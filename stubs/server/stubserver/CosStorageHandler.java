package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for COS object storage and its CDN (not any real service): PUT keeps the body as a
 * file under a folder, at the request's path (a Content-MD5 that does not match the body is
 * refused with 400), GET returns it or 404. The Authorization an object came with is kept beside
 * it, for a test to read.
 */
public class CosStorageHandler implements HttpHandler {

    private final Path folder;
    private final Map<String, String> authorizations = new ConcurrentHashMap<>();

    public CosStorageHandler() throws IOException {
        folder = Files.createTempDirectory("cos-storage");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath();
        Path file = folder.resolve("." + key).normalize();
        if (!file.startsWith(folder) || key.endsWith("/")) {
            StubServer.reply(exchange, 400, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] body = StubServer.body(exchange);
            byte[] md5 = md5(body);
            String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                StubServer.reply(exchange, 400, "text/plain", "BadDigest".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            authorizations.put(key, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"");
            StubServer.reply(exchange, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod()) && Files.isRegularFile(file)) {
            StubServer.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The object kept at this path, or null. */
    public byte[] object(String key) throws IOException {
        Path file = folder.resolve("." + key).normalize();
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** The Authorization header the object at this path was put with ("null" for none). */
    public String authorization(String key) {
        return authorizations.get(key);
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
