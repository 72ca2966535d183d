package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the SDKs talk to (not any real service): one HTTPS server on
 * port 443 and one HTTP server on port 80, both on a loopback address of this machine that is
 * picked once per JVM, so that test runs side by side do not meet. Each service is a handler
 * registered under the host name the code uses; a request goes to the handler of its Host header.
 * The JVM's hosts file (-Djdk.net.hosts.file) is written here and maps those names to the
 * address; the TLS certificate is the one the build makes with keytool, which the tests trust
 * (-Djavax.net.ssl.trustStore).
 */
public final class StubServer {

    private static StubServer instance;

    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final InetAddress address;

    private StubServer() throws Exception {
        Random random = new Random();
        InetAddress picked = null;
        HttpServer http = null;
        HttpsServer https = null;
        while (https == null) {
            picked = InetAddress.getByAddress(new byte[]{127, (byte) (1 + random.nextInt(250)),
                    (byte) random.nextInt(256), (byte) (1 + random.nextInt(250))});
            try {
                http = HttpServer.create(new InetSocketAddress(picked, 80), 0);
                https = HttpsServer.create(new InetSocketAddress(picked, 443), 0);
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                }
                http = null;
            }
        }
        address = picked;
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** The one server of this JVM, started on first use. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    /** Serves {@code name} (a host name, without port) with {@code handler}, replacing any earlier one. */
    public synchronized StubServer host(String name, HttpHandler handler) {
        hosts.put(name.toLowerCase(), handler);
        writeHostsFile();
        return this;
    }

    /** The loopback address the server listens on. */
    public String address() {
        return address.getHostAddress();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler handler = hosts.get(host);
        try {
            if (handler == null) {
                reply(exchange, 404, "text/plain", ("no service for host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void writeHostsFile() {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            throw new IllegalStateException("the JVM has no -Djdk.net.hosts.file");
        }
        StringBuilder text = new StringBuilder("127.0.0.1 localhost\n");
        for (String name : hosts.keySet()) {
            text.append(address()).append(' ').append(name).append('\n');
        }
        try {
            Path target = Paths.get(file);
            Path temp = Files.createTempFile(target.toAbsolutePath().getParent(), "hosts", ".tmp");
            Files.write(temp, text.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // Helpers that the service handlers share.

    /** The whole request body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The fields of a query string or an application/x-www-form-urlencoded body, in order. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * The SDKs' request signature: the MD5 (32 lower-case hex digits) of the values of every field
     * but "sign", ordered by key, followed by the app's key.
     */
    public static String sign(Map<String, String> form, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(field.getValue());
            }
        }
        text.append(appKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a whole answer. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Sends a JSON answer. */
    public static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
