/*
 * Robolectric tests of OpenPushAssist.openPush against a PushServerHandler hosted by StubServer,
 * which records the calls it receives and the device fields uploaded for each app and device id.
 * Before each test the PushState singleton's fields are cleared by reflection and app info for
 * "push-demo" is saved, so each open starts as a new process would. open() blocks until the
 * callback reports success or a failure code, and await pumps the main looper while the server
 * answers on its own threads. ShadowBuild's manufacturer and model steer which vendor client is
 * chosen and what device data is uploaded.
 */
package com.tortatix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.tortatix.push.base.ISupportPushClient;
import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.core.huawei.HuaweiPushClient;
import com.tortatix.push.core.oppo.OppoPushClient;
import com.tortatix.push.core.vivo.VivoPushClient;
import com.tortatix.push.core.xiaomi.XiaomiPushClient;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.receiver.SupportPushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.PushServerHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenPushAssistTest {

    private PushServerHandler server;
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    /** PushState is a process-wide singleton; each test starts as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        server = new PushServerHandler();
        StubServer.get().host("push.stub.example", server);
        // State is cleared before the activity and app info exist, so saveAppInfo below fills a
        // blank singleton.
        forgetPushState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushState.getInstance().saveAppInfo(activity, "push-demo", "demo-secret", activity.getPackageName());
    }

    @Test
    public void openPushRegistersUploadsTheTokenAndOpens() {
        assertEquals("success", open());
        assertTrue(PushState.getInstance().isInitialized());
        assertTrue(PushState.getInstance().getPushClient() instanceof XiaomiPushClient);
        String token = PreferencesManager.getInstance().getToken(activity);
        // The default manufacturer selects the Xiaomi client, whose token starts with "xiaomi:"
        // and is uploaded with pushType "1".
        assertTrue(token.startsWith("xiaomi:"));
        Map<String, String> device = device();
        assertEquals(token, device.get("token"));
        assertEquals("1", device.get("pushType"));
    }

    @Test
    public void deviceInfoAndTokenAreUploadedOnlyWhenChanged() {
        assertEquals("success", open());
        // After the first upload, the stored device info equals the init snapshot, so a second
        // open with the same device sends neither device nor token again.
        await(() -> server.calls.contains("device"));
        assertEquals(PreferencesManager.getInstance().getDeviceInfo(activity), PreferencesManager.getInstance().getInitDeviceInfo(activity));

        assertEquals("success", open());
        assertEquals(1, Collections.frequency(server.calls, "device"));
        assertEquals(1, Collections.frequency(server.calls, "token"));

        // A new model makes the device info differ, so only the device is uploaded again; the
        // token count stays 1.
        ShadowBuild.setModel("Phone 2");
        assertEquals("success", open());
        await(() -> Collections.frequency(server.calls, "device") == 2);
        assertTrue(device().get("deviceName").endsWith("Phone 2"));
        assertEquals(1, Collections.frequency(server.calls, "token"));
    }

    @Test
    public void pushStateReadsBackWhatItSavedAfterARestart() throws Exception {
        PushState.getInstance().saveDeviceInfo(activity, "id-1", "Phone", "15", "1080x1920");
        assertTrue(PushState.getInstance().saveGameInfo(activity, new GameInfo("7", "Game")));
        // Nulling the in-memory fields makes the getters load from what was saved, as after a
        // restart.
        forgetPushState();

        AppInfo app = PushState.getInstance().getAppInfo(activity);
        assertEquals("push-demo", app.getAppClientId());
        DeviceInfo expected = new DeviceInfo();
        expected.setDeviceId("id-1");
        expected.setDeviceName("Phone");
        expected.setSysVersion("15");
        expected.setResolution("1080x1920");
        assertEquals(expected, PushState.getInstance().getDeviceInfo(activity));
    }

    @Test
    public void theVendorClientFollowsThePushSystemType() throws Exception {
        // Each row gives a manufacturer, the client class it must produce and the pushType
        // uploaded for it; state is cleared per row so the earlier client is not reused.
        Object[][] cases = {{"HUAWEI", HuaweiPushClient.class, "7"}, {"OPPO", OppoPushClient.class, "3"}, {"vivo", VivoPushClient.class, "4"}};
        for (Object[] c : cases) {
            forgetPushState();
            ShadowBuild.setManufacturer((String) c[0]);
            assertEquals("success", open());
            assertSame(c[1], PushState.getInstance().getPushClient().getClass());
            assertEquals(c[2], device().get("pushType"));
        }
    }

    @Test
    public void serverCode1023FallsBackToTheCachedXiaomiCertificate() {
        PushState.getInstance().saveAppInfo(activity, "unknown-app", "", activity.getPackageName());
        // With the unknown app and nothing cached, opening fails with code 0.
        assertEquals("fail:0", open());

        PushState.getInstance().saveAppInfo(activity, "push-demo", "demo-secret", activity.getPackageName());
        assertEquals("success", open());
        // After one success with the real app, the unknown app on a HUAWEI build still succeeds
        // using the Xiaomi client, and the stored push system type becomes 99.
        PushState.getInstance().saveAppInfo(activity, "unknown-app", "", activity.getPackageName());
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("success", open());
        assertTrue(PushState.getInstance().getPushClient() instanceof XiaomiPushClient);
        assertEquals(99, PreferencesManager.getInstance().getPushSystemType(activity));
    }

    @Test
    public void aManifestWithoutTheReceiverFailsWith10002AndIsReported() {
        // Without the receiver in the manifest, opening fails with 10002 and leaves initialized
        // false, yet the Huawei client is still set and an error naming the receiver class is
        // uploaded.
        shadowOf(activity.getPackageManager()).removeReceiver(new ComponentName(activity, SupportPushReceiver.class));
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("fail:10002", open());
        assertFalse(PushState.getInstance().isInitialized());
        assertTrue(PushState.getInstance().getPushClient() instanceof HuaweiPushClient);
        await(() -> server.calls.contains("error"));
        assertTrue(device().get("message").contains(SupportPushReceiver.class.getName()));
    }

    private String open() {
        results.clear();
        new OpenPushAssist().openPush(activity, new PushAgent.OnPushOpenCallBack() {
            @Override
            public void openFail(int code) {
                results.add("fail:" + code);
            }

            @Override
            public void openSuccess() {
                results.add("success");
            }
        });
        await(() -> !results.isEmpty());
        // Only the first callback of this open counts; results is cleared at the start so earlier
        // opens do not leak in.
        return results.get(0);
    }

    private Map<String, String> device() {
        // The server files device fields under the app id, a slash, and the stored device id.
        return server.devices.get("push-demo/" + PreferencesManager.getInstance().getDeviceInfo(activity).getDeviceId());
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    private static void await(BooleanSupplier condition) {
        // A 10 s deadline fails the test with "timed out"; yielding gives the server threads a
        // turn between looper passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private static void forgetPushState() throws Exception {
        // The fields are cleared by name, so renaming one in PushState makes getDeclaredField
        // throw; the initialized flag is reset through its setter.
        for (String name : new String[]{"pushClient", "deviceInfo", "appInfo", "openCallBack"}) {
            Field field = PushState.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(PushState.getInstance(), null);
        }
        PushState.getInstance().setInitialized(false);
    }
}
