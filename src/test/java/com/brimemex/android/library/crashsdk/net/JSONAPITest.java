/*
 * Checks the JSON bodies that JSONAPI builds for the start and upload requests. It covers the
 * fields taken from UserStrategy, the env file and the caller's map, and a sign recomputed here
 * the way the server checks it.
 */
package com.brimemex.android.library.crashsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.UserStrategy;
import com.brimemex.android.library.crashsdk.utils.HashUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class JSONAPITest {

    @Test
    public void bodiesCarryTheirFieldsAndASignOverAllButSignAndLogcat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // JSONAPI reads the strategy from CrashCore's static field, so it must be set before the
        // bodies are built.
        CrashCore.sUserStrategy = new UserStrategy("app-1", "key-1", "9", "154");

        JSONObject init = new JSONObject(JSONAPI.generatePostInitJSON2String(JSONAPI.generatePostInitJSON(app)));
        assertEquals("app-1", init.getString("appId"));
        assertEquals("9", init.getString("channel"));
        assertEquals("android", init.getString("osType"));
        assertEquals(expectedSign(init), init.getString("sign"));

        File env = new File(app.getFilesDir(), "20240101120000.env");
        // crashTimestamp and logcat from this file must appear in the upload body.
        Files.write(env.toPath(), "{\"crashTimestamp\":1704110400,\"logcat\":\"line 1\",\"sdkVersion\":\"1.7.2-beta\",\"orientation\":2}".getBytes());
        Map<String, Object> map = new HashMap<>();
        map.put("envFile", env);
        map.put("guid", "g-1");
        map.put("cosFileUrl", "crash/x.log");
        // The crash type 2 comes from the argument and the guid from the map.
        JSONObject upload = new JSONObject(JSONAPI.generatePostUploadJSON2String(app, 2, map));
        assertEquals(1704110400L, upload.getLong("crashTimestamp"));
        assertEquals("line 1", upload.getString("logcat"));
        assertEquals(2, upload.getInt("crashType"));
        assertEquals("g-1", upload.getString("guid"));
        // The map has no extraFilePath, so the body must leave it out.
        assertFalse(upload.has("extraFilePath"));
        assertEquals(expectedSign(upload), upload.getString("sign"));
    }

    /** The server's check: values of the sorted keys but sign and logcat, then the app key, hashed. */
    private static String expectedSign(JSONObject body) throws Exception {
        // TreeMap orders the keys by string order, so the concatenation does not depend on
        // JSONObject's iteration order.
        Map<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, body.get(key));
        }
        sorted.remove("sign");
        // sign is the value being checked and logcat is excluded, so log text never changes the
        // sign.
        sorted.remove("logcat");
        StringBuilder text = new StringBuilder();
        for (Object value : sorted.values()) {
            // Values are appended through toString with no separator. A body holding only appId
            // app-1, channel 9 and osType android would give app-19android, and app-19androidkey-1
            // would be hashed.
            text.append(value);
        }
        return HashUtils.hash(text + "key-1");
    }
}
