/*
 * Robolectric tests run UrlCheckTask against a StubServer host that publishes two text files for
 * game g-1001, then compare the result code and per-URL results the task hands to its callback.
 * Each test first gives the handler an ordered list of URLs through updateUrls and then calls
 * check(1), which starts the task and pumps the main looper until the callback has fired. A result
 * prints as URL, server address and MD5, so the expected strings are built from StubServer's
 * address and from local MD5s of the same published text.
 */
package com.tortatix.dfga.sdk.netcheck.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.tortatix.dfga.sdk.bean.UrlCheckResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.UrlCheckHandler;
import stubserver.WebFilesHandler;

@RunWith(RobolectricTestRunner.class)
public class UrlCheckTaskTest {

    private static final String RES = "https://dfga.stub.example/res/g-1001/";
    private static final String VERSION = "version=3.2.1\n";
    private static final String PATCH = "patch-3.2.1.zip 18273645\n";

    private Application app;
    private UrlCheckHandler server;
    private final List<String> finished = new ArrayList<>();
    private List<UrlCheckResult> results;

    @Before
    public void checkServer() {
        app = RuntimeEnvironment.getApplication();
        // Game "1001" maps to the resource folder g-1001, and the published bodies are exactly
        // VERSION and PATCH, so local MD5s of these strings must equal what the task reads back.
        server = new UrlCheckHandler().game("1001", "1001", "g-1001")
                .publish("g-1001/version.txt", VERSION).publish("g-1001/patch.txt", PATCH);
        StubServer.get().host("dfga.stub.example", server);
    }

    @Test
    public void everyUrlAnswersAndTheServerVerifiesTheirMd5() throws Exception {
        // The third URL is empty, and the expected list has only two entries, so an empty URL adds
        // no result.
        server.updateUrls("g-1001", RES + "version.txt", RES + "patch.txt", "");
        check(1);
        assertEquals("[1001 demo 9000000]", finished.toString());
        String ip = StubServer.get().address();
        assertEquals("[" + RES + "version.txt " + ip + " " + md5(VERSION) + ", "
                + RES + "patch.txt " + ip + " " + md5(PATCH) + "]", results.toString());
    }

    @Test
    public void aMirrorServingOtherContentIsRefused() throws Exception {
        // The mirror serves a different body under the same path, so its MD5 cannot match the
        // published patch.txt.
        StubServer.get().host("mirror.stub.example", new WebFilesHandler()
                .put("/res/g-1001/patch.txt", "patch-3.2.0.zip 18000000\n".getBytes(StandardCharsets.UTF_8)));
        server.updateUrls("g-1001", RES + "version.txt", "https://mirror.stub.example/res/g-1001/patch.txt", RES + "patch.txt");
        check(1);
        assertEquals("[1001 demo 9000013]", finished.toString());
        // All three URLs still produce a result after the mismatch, so the check does not stop at
        // the refused mirror.
        assertEquals(3, results.size());
    }

    @Test
    public void anUnreachableUrlEndsTheCheckUnverified() throws Exception {
        server.updateUrls("g-1001", RES + "version.txt", RES + "missing.txt", RES + "patch.txt");
        check(1);
        assertEquals("[1001 demo 9000012]", finished.toString());
        String ip = StubServer.get().address();
        // The missing file and patch.txt after it both end in an empty MD5, although patch.txt is
        // reachable, so no URL is hashed once one fails; the address is still filled in.
        assertEquals("[" + RES + "version.txt " + ip + " " + md5(VERSION) + ", "
                + RES + "missing.txt " + ip + " , " + RES + "patch.txt " + ip + " ]", results.toString());
    }

    @Test
    public void anUnknownHostIsReportedAndSkipped() throws Exception {
        server.updateUrls("g-1001", "https://nowhere.stub.example/res/g-1001/version.txt", RES + "patch.txt");
        check(1);
        // One result: the run ends unverified, and the URLs after the unknown host carry no MD5.
        assertEquals("[1001 demo 9000012]", finished.toString());
        assertEquals("[" + RES + "patch.txt " + StubServer.get().address() + " ]", results.toString());
    }

    @Test
    public void aUrlWithoutSchemeEndsTheCheckUnverified() throws Exception {
        // A URL with no scheme ends with the same code, 9000012, that the unreachable and
        // unknown-host cases expect.
        server.updateUrls("g-1001", "dfga.stub.example/res/g-1001/version.txt", RES + "patch.txt");
        check(1);
        assertEquals("[1001 demo 9000012]", finished.toString());
    }

    /** Starts the check as a game does and waits for the given number of results. */
    private void check(int count) throws InterruptedException {
        new UrlCheckTask(app).startCheck(1001, "demo", new UrlCheckTask.CheckCallback() {
            @Override
            public void onCheckFinished(Context context, int gameType, String gameName, int result, List<UrlCheckResult> checkResults) {
                finished.add(gameType + " " + gameName + " " + result);
                results = checkResults;
            }
        });
        // 300 rounds of 50 ms cap the wait at about 15 s, and idling the main looper lets a
        // callback posted there run; on timeout finished stays short and the caller's assertion
        // fails.
        for (int i = 0; i < 300 && finished.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %032x pads to 32 hex digits, so a
        // digest whose first byte is 0x0a still prints as "0a...".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
