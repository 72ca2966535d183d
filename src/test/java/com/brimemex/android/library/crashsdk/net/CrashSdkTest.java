/*
 * Drives the crash SDK end to end under Robolectric against stub HTTPS hosts. CrashLogHandler
 * answers start and attach requests and holds the storage bucket, and StubServer lets a test swap
 * the handler behind a host. Each test calls CrashCore.init, waits with awaitIdle for the SDK's
 * OkHttp calls to drain, provokes a Java or native crash, and inspects the files under
 * filesDir/crashsdk before a later init uploads them. The java, native, env and guid folders,
 * together with the records the server lists as attached, are the state the assertions read.
 */
package com.brimemex.android.library.crashsdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.brimemex.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.UserStrategy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import stubserver.CrashStorageHandler;
import stubserver.CrashLogHandler;

@RunWith(RobolectricTestRunner.class)
public class CrashSdkTest {

    /**
     * The app id and key match the pair registered in setUp, so signed requests are accepted. The
     * rejection test swaps in a different key.
     */
    private static final UserStrategy STRATEGY = new UserStrategy("app-1", "key-1", "9", "154");

    private Application app;
    private CrashLogHandler server;
    private File root;

    @Before
    public void setUp() {
        // The downloads in get go through HttpsURLConnection. Setting its default verifier makes
        // them check host names the way the SDK's OkHttp client does.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        app = RuntimeEnvironment.getApplication();
        // The installer sets the app's native library folder, Robolectric does not: the stand-ins' folder.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // Registers app-1 with key-1, the same pair that STRATEGY signs with.
        server = CrashLogHandler.serve().registerApp("app-1", "key-1");
        root = new File(app.getFilesDir(), "crashsdk");
    }

    @Test
    public void javaCrashIsRecordedAndUploadedOnTheNextStart() throws Exception {
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        // Waiting here lets the start request finish before the crash, so the crash does not race
        // it.
        awaitIdle();
        // The thread name is expected in the first line of the crash log.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker-7");
        thread.start();
        // join returns only after the thread's uncaught-exception handling has run, so the log is
        // already on disk when the folder is read.
        thread.join();

        File[] crashes = new File(root, "java").listFiles();
        assertEquals(1, crashes.length);
        // The crash log and its env file share this base name.
        String name = crashes[0].getName().replace(".log", "");
        assertTrue(new String(Files.readAllBytes(crashes[0].toPath())).startsWith("Thread: worker-7\njava.lang.IllegalStateException: boom"));
        JSONObject env = new JSONObject(new String(Files.readAllBytes(new File(root, "env/" + name + ".env").toPath())));
        // crashTimestamp is in seconds, so it is multiplied by 1000 for Date. The formatted value
        // must equal the file name, which means the file is named after the crash second.
        assertEquals(name, com.brimemex.android.library.crashsdk.utils.DateUtils.formatDate(new java.util.Date(env.getLong("crashTimestamp") * 1000)));
        assertEquals("1.7.2-beta", env.getString("sdkVersion"));
        byte[] crashBytes = Files.readAllBytes(crashes[0].toPath());
        byte[] envBytes = Files.readAllBytes(new File(root, "env/" + name + ".env").toPath());

        // This second init plays the next app start, which uploads the pending crash.
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        List<JSONObject> attached = server.attached();
        assertEquals(1, attached.size());
        JSONObject record = attached.get(0);
        assertEquals(1, record.getInt("crashType"));
        assertEquals(env.getLong("crashTimestamp"), record.getLong("crashTimestamp"));
        String cosFileUrl = record.getString("cosFileUrl");
        // For a name of 20240101120000 the path must start with crash/android/20240101/1/app-1/
        // and then have 32 hex digits and .log. The 1 in the path equals the record's crashType.
        assertTrue(cosFileUrl, cosFileUrl.matches("crash/android/" + name.substring(0, 8) + "/1/app-1/[0-9a-f]{32}\\.log"));
        assertTrue(record.getString("extraFilePath").endsWith("/env.json"));
        // The bucket's copies must match the local bytes read before the upload.
        assertArrayEquals(crashBytes, get(cosFileUrl));
        assertArrayEquals(envBytes, get(record.getString("extraFilePath")));
    }

    @Test
    public void nativeCrashIsMovedRenamedAndUploaded() throws Exception {
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        // init must already have created the completed folder.
        File completed = new File(root, "native/crashpad/completed");
        assertTrue(completed.isDirectory());
        File shortName = new File(completed, "20240101120000.dmp");
        File otherSuffix = new File(completed, "report-0000.txt");
        Files.write(shortName.toPath(), new byte[]{1});
        Files.write(otherSuffix.toPath(), new byte[]{2});

        NativeCrashHandler.crash();

        // After the crash the folder holds exactly the two planted files. The new dump has left
        // it, and these two were not taken.
        assertArrayEquals(new String[]{shortName.getName(), otherSuffix.getName()}, sorted(completed.list()));
        File[] dumps = new File(root, "native").listFiles((dir, n) -> n.endsWith(".dmp"));
        assertEquals(1, dumps.length);
        String name = dumps[0].getName().replace(".dmp", "");
        // 14 characters, the same length as 20240101120000.
        assertEquals(14, name.length());
        File guid = new File(root, "guid/" + name + ".guid");
        assertTrue(guid.exists());
        // Exactly one guid file exists, matching the single dump.
        assertEquals(1, new File(root, "guid").list().length);
        assertTrue(new File(root, "env/" + name + ".env").exists());
        String guidText = new String(Files.readAllBytes(guid.toPath()));
        byte[] dumpBytes = Files.readAllBytes(dumps[0].toPath());

        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        JSONObject record = server.attached().get(0);
        // Native crashes are attached with crashType 2, and the record's guid comes from the guid
        // file.
        assertEquals(2, record.getInt("crashType"));
        assertEquals(guidText, record.getString("guid"));
        assertArrayEquals(dumpBytes, get(record.getString("cosFileUrl")));
    }

    @Test
    public void dumpsOfOneSecondAreAllKept() throws Exception {
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        // A dump with a longer name is planted in completed.
        Files.write(new File(root, "native/crashpad/completed/an-earlier-crash-0001.dmp").toPath(), new byte[]{1});

        NativeCrashHandler.crash();

        // The planted dump and the new one are both moved, each with its own env file. Names taken
        // within the same second must therefore not overwrite each other.
        assertEquals(2, new File(root, "native").list((dir, n) -> n.endsWith(".dmp")).length);
        assertEquals(2, new File(root, "env").list().length);
    }

    @Test
    public void eachCrashIsAttachedOnceAndARefusedAttachKeepsItsFiles() throws Exception {
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // Sleeping past a second gives the native crash a different name from the Java crash.
        Thread.sleep(1100); // crash files are named by their second
        NativeCrashHandler.crash();

        // The crash log server refuses the attach (its key for app-1 differs: a bad sign).
        CrashLogHandler refusing = new CrashLogHandler().registerApp("app-1", "other-key");
        // Only /attach goes to the refusing handler, while other paths still reach server. Its key
        // for app-1 differs, so the SDK's signatures fail there.
        stubserver.StubServer.get().host("dlog.mainland.example",
                ex -> (ex.getRequestURI().getPath().equals("/attach") ? refusing : server).handle(ex));
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        // With the attach refused, nothing is recorded, and the Java log and both env files stay
        // for a later retry.
        assertTrue(server.attached().isEmpty());
        assertEquals(1, new File(root, "java").list().length);
        assertEquals(2, new File(root, "env").list().length);

        stubserver.StubServer.get().host("dlog.mainland.example", server);
        // The first pass attaches both crashes and empties every folder. The second pass finds
        // nothing, so the count stays at 2, which proves each crash is attached once.
        for (int start = 0; start < 2; start++) {
            CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
            awaitIdle();
            assertEquals(2, server.attached().size());
            assertEquals(0, new File(root, "java").list().length);
            assertEquals(0, new File(root, "native").list((dir, n) -> n.endsWith(".dmp")).length);
            assertEquals(0, new File(root, "env").list().length);
            assertEquals(0, new File(root, "guid").list().length);
        }
    }

    @Test
    public void rejectedStartReportsTheServersMessage() throws Exception {
        // Setting the strategy directly and calling NetCoreAPI without CrashCore.init runs only
        // the start request.
        CrashCore.sUserStrategy = new UserStrategy("app-1", "wrong-key", "9", "154");
        NetCoreAPI.INSTANCE.initNet(NetCoreAPI.Net.NET_OVERSEA);
        // The array and the latch carry the message out of the callback thread, and countDown
        // before await makes the write visible to the test thread.
        String[] failure = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        NetCoreAPI.INSTANCE.initApp(app, new InitCallback() {
            @Override
            public void onSuccess(ResponseJSON response) {
                done.countDown();
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The message text comes from the server's refusal of the wrong-key sign.
        assertEquals("bad sign", failure[0]);
    }

    @Test
    public void startAnsweredWithAnErrorStatusReportsAFailure() throws Exception {
        CrashCore.sUserStrategy = STRATEGY;
        // The overseas host answers every request with HTTP 503 and the body {}.
        stubserver.StubServer.get().host("dlog.overseas.example", ex -> stubserver.StubServer.replyJson(ex, 503, "{}"));
        NetCoreAPI.INSTANCE.initNet(NetCoreAPI.Net.NET_OVERSEA);
        CountDownLatch failed = new CountDownLatch(1);
        NetCoreAPI.INSTANCE.initApp(app, new InitCallback() {
            @Override
            public void onSuccess(ResponseJSON response) {
            }

            @Override
            public void onFailure(String message) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void refusedStoragePutIsRetriedThriceAndStopsTheChain() throws Exception {
        CrashCore.init(app, STRATEGY, NetCoreAPI.Net.NET_MAINLAND);
        awaitIdle();
        CrashStorageHandler strange = new CrashStorageHandler();
        // The storage host is swapped for a fresh handler which, as the assertions show, answers
        // each PUT with 403.
        stubserver.StubServer.get().host(CrashLogHandler.BUCKET + ".cos." + CrashLogHandler.REGION + ".myqcloud.com", strange);
        // The file name provides the date segment 20240101 of the upload path.
        File crash = new File(app.getFilesDir(), "20240101120000.log");
        Files.write(crash.toPath(), new byte[]{1, 2, 3});
        Map<String, Object> map = new HashMap<>();
        map.put("envFile", crash);

        // Crash type 1, with the same file passed as both the crash file and the extra file.
        NetCoreAPI.INSTANCE.reportCrash(app, 1, crash, crash, map, null);
        awaitIdle();

        List<String> requests = strange.requests();
        // Four PUTs: the first attempt and three retries.
        assertEquals(4, requests.size());
        for (String request : requests) {
            assertTrue(request, request.startsWith("PUT /crash/android/20240101/1/app-1/") && request.endsWith(" 403"));
        }
        // No cosFileUrl is put into the map and nothing is attached, so the chain stops at
        // storage.
        assertFalse(map.containsKey("cosFileUrl"));
        assertTrue(server.attached().isEmpty());
    }

    /** Waits until the crash SDK's client has no call running or queued: a chain enqueues its next step before its step ends. */
    private static void awaitIdle() throws InterruptedException {
        // 600 polls of 50 ms give at most 30 s.
        for (int i = 0; i < 600; i++) {
            okhttp3.Dispatcher dispatcher = NetCoreAPI.INSTANCE.mOkHttpClient.dispatcher();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("crash SDK calls still running");
    }

    private static byte[] get(String path) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + CrashLogHandler.BUCKET + ".cos."
                + CrashLogHandler.REGION + ".myqcloud.com/" + path).openConnection();
        // A status other than 200 means the object is not in the bucket.
        assertEquals(200, connection.getResponseCode());
        return connection.getInputStream().readAllBytes();
    }

    private static String[] sorted(String[] names) {
        assertNotNull(names);
        // list() returns names in no set order, so they are sorted in place to allow an exact
        // array comparison.
        java.util.Arrays.sort(names);
        return names;
    }
}
