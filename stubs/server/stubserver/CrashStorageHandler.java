/*
 * Checks each PUT in order (Content-MD5, then an issued key within its time window and with its
 * session token, then the sha1 signature over method, path and listed headers) before writing it
 * under a temporary folder at host plus path, and logs every request as method, path and status.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for COS-style object storage (not the real service): PUT keeps the object in a folder
 * when its Content-MD5 matches the body and its Authorization is signed (q-sign-algorithm=sha1)
 * with a temporary key this storage issued and that is still valid; GET returns the object.
 * Errors carry an x-cos-trace-id header, as COS's do.
 */
public final class CrashStorageHandler implements HttpHandler {

    /** Issued keys by secret id: {secret key, session token, start, expiry}. */
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Path folder;

    public CrashStorageHandler() {
        try {
            folder = Files.createTempDirectory("cos-objects");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a temporary key for {@code seconds}, as the STS JSON the crash log server hands on. */
    public String issue(long seconds) {
        String id = "AKID" + UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        long start = System.currentTimeMillis() / 1000;
        keys.put(id, new String[]{key, token, String.valueOf(start), String.valueOf(start + seconds)});
        return "{\"credentials\":{\"tmpSecretId\":\"" + id + "\",\"tmpSecretKey\":\"" + key + "\",\"sessionToken\":\""
                + token + "\"},\"startTime\":" + start + ",\"expiredTime\":" + (start + seconds) + "}";
    }

    /** Each request so far, as "METHOD path status". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        Path file = folder.resolve(host + path).normalize();
        int status;
        String error = null;
        if (!file.startsWith(folder)) {
            status = 400;
            error = "InvalidURI";
        } else if ("GET".equals(ex.getRequestMethod())) {
            status = Files.isRegularFile(file) ? 200 : 404;
            error = status == 200 ? null : "NoSuchKey";
        } else if ("PUT".equals(ex.getRequestMethod())) {
            byte[] body = StubServer.body(ex);
            error = check(ex, host, path, body);
            status = error == null ? 200 : "BadDigest".equals(error) ? 400 : 403;
            if (error == null) {
                Files.createDirectories(file.getParent());
                Files.write(file, body);
            }
        } else {
            status = 405;
            error = "MethodNotAllowed";
        }
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path + " " + status);
        }
        if (error != null) {
            ex.getResponseHeaders().set("x-cos-trace-id", UUID.randomUUID().toString());
            StubServer.reply(ex, status, "application/xml", ("<Error><Code>" + error + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.reply(ex, status, "application/octet-stream", "GET".equals(ex.getRequestMethod()) ? Files.readAllBytes(file) : new byte[0]);
        }
    }

    /** Null when the PUT may be kept, else the COS error code. */
    private String check(HttpExchange ex, String host, String path, byte[] body) {
        try {
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
            // Real COS treats Content-MD5 as optional, but here a PUT without it fails with
            // BadDigest, because the computed digest never equals null.
            if (!md5.equals(ex.getRequestHeaders().getFirst("Content-MD5"))) {
                return "BadDigest";
            }
            Map<String, String> auth = StubServer.form(ex.getRequestHeaders().getFirst("Authorization"));
            // Only keys made by issue are known here, unlike COS, which also takes an account's
            // permanent keys.
            String[] key = keys.get(String.valueOf(auth.get("q-ak")));
            long now = System.currentTimeMillis() / 1000;
            if (key == null || !key[1].equals(ex.getRequestHeaders().getFirst("x-cos-security-token"))
                    || now < Long.parseLong(key[2]) || now > Long.parseLong(key[3])
                    || !(key[2] + ";" + key[3]).equals(auth.get("q-key-time"))) {
                return "InvalidAccessKeyId";
            }
            StringBuilder headers = new StringBuilder();
            for (String name : auth.get("q-header-list").split(";")) {
                String value = "host".equals(name) ? host : ex.getRequestHeaders().getFirst(name);
                headers.append(headers.length() == 0 ? "" : "&").append(name).append('=').append(encode(value));
            }
            String httpString = ex.getRequestMethod().toLowerCase() + "\n" + path + "\n\n" + headers + "\n";
            String toSign = "sha1\n" + auth.get("q-sign-time") + "\n"
                    + hex(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
            String signKey = hex(hmac(key[0], auth.get("q-key-time")));
            return hex(hmac(signKey, toSign)).equals(auth.get("q-signature")) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "AccessDenied";
        }
    }

    private static byte[] hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
