/*
 * Tests the moments API against an in-process stub service, using Robolectric. setUp registers one
 * fresh stub handler under two hosts and initialises the activity SDK with a game user. It then
 * clears the moments singleton's config by reflection, so every test starts uninitialised. Each
 * test calls init, then publishes or fetches the profile through callbacks. The Got helper takes
 * either callback's answer and spins the main looper until one arrives. Calls made before init
 * fail with -500, and init with a key the stub does not accept fails with 1002.
 */
package com.tortatix.activity.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.open.MomentEntity;
import com.tortatix.activity.bean.open.MomentPublish;
import com.tortatix.activity.bean.open.MomentUserInfo;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.open.callback.IMomentCallback;
import com.tortatix.activity.open.sub.MomentAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.MomentHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentAPITest {

    /**
     * This host is the first one registered with the stub in setUp, so calls using it reach the
     * same handler.
     */
    private static final String BASE = "https://moment.stub.example";

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // The stub accepts only app "m-app" with key "m-key"; the wrong-key test relies on any
        // other key failing to sign. A new handler per test means no moments carry over between
        // tests.
        MomentHandler service = new MomentHandler().app("m-app", "m-key");
        // Both hosts share one handler, so stored moments and keys are the same whichever host a
        // call reaches.
        StubServer.get().host("moment.stub.example", service).host("zone.example", service);
        ctx = RuntimeEnvironment.getApplication();
        ActivityConfig config = new ActivityConfig();
        config.mAppId = "10001";
        config.mAppKey = "act-key";
        ActivitySDK.getInstance().init(ctx, config);
        // The uid and role id set here are the values that the profile and publish assertions
        // expect back.
        ActivitySDK.getInstance().setGameUserInfo(ctx, new GameUserInfo().setUid("u-9").setRoleId("r-9").setServiceId("s-9"));
        // The moments client is a process singleton: each test starts before its init.
        Field field = WMGameMoments.class.getDeclaredField("mConfig");
        // mConfig is private, so it must be made accessible before it is written.
        field.setAccessible(true);
        // Nulling the config is what makes the "Not init." case reachable, whatever order the
        // tests run in.
        field.set(WMGameMoments.getInstance(), null);
    }

    private static MomentAPI moments() {
        return ActivitySDK.getInstance().momentAPI();
    }

    @Test
    public void initWithoutBaseUrlUsesTheDefaultServiceAndAnswersTheProfile() {
        moments().init(ctx, "m-app", "m-key", null);
        Got got = new Got();
        moments().getMomentUserInfo(ctx, got);
        MomentUserInfo info = (MomentUserInfo) got.await();
        assertEquals("u-9", info.getUid());
        assertEquals("r-9", info.getRoleId());
        // The handler is new for this test, so the user has published nothing yet.
        assertEquals(0, info.getMomentCount());
    }

    @Test
    public void publishedMomentComesBackAndCountsInTheProfile() {
        moments().init(ctx, "m-app", "m-key", BASE);
        MomentEntity entity = new MomentEntity();
        entity.setContent("first light");
        entity.setImages(Arrays.asList("https://cdn.stub.example/a.jpg"));
        Got got = new Got();
        moments().publishMoment(ctx, entity, got);
        MomentPublish published = (MomentPublish) got.await();
        assertEquals("first light", published.getContent());
        assertEquals(Arrays.asList("https://cdn.stub.example/a.jpg"), published.getImages());
        assertEquals("u-9", published.getUid());

        Got profile = new Got();
        moments().getMomentUserInfo(ctx, profile);
        MomentUserInfo info = (MomentUserInfo) profile.await();
        assertEquals(1, info.getMomentCount());
        // One publish raises the count from 0 to 1 and records that moment's id as the profile's
        // last moment.
        assertEquals(published.getMomentId(), info.getLastMomentId());
    }

    @Test
    public void callsBeforeInitAndWithTheWrongKeyFail() {
        Got before = new Got();
        moments().getMomentUserInfo(ctx, before);
        // setUp cleared the config and nothing has called init, so the client answers locally with
        // code -500.
        assertEquals("-500:Not init.", before.await());

        moments().init(ctx, "m-app", "not-the-key", BASE);
        Got refused = new Got();
        moments().publishMoment(ctx, new MomentEntity(), refused);
        // The request is signed with the wrong key, so the stub refuses it with 1002 before the
        // empty entity matters.
        assertEquals("1002:sign error", refused.await());
    }

    /** Either callback; keeps the answer, or "code:message" for a failure. */
    private static class Got implements IMomentCallback.OnGetMomentUserInfoCallback, IMomentCallback.OnPublishMomentCallback {
        /**
         * Stays null until a callback fires; a failure stores a non-null string, so failures also
         * end the wait.
         */
        Object answer;

        /**
         * Each round idles the main looper so posted callbacks can run, then sleeps 5 ms so
         * background work can progress. The assertion fails the test once 10 seconds have passed
         * without an answer.
         */
        Object await() {
            long end = System.currentTimeMillis() + 10000;
            while (answer == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return answer;
        }

        @Override public void onSuccess(MomentUserInfo info) { answer = info; }
        @Override public void onSuccess(MomentPublish publish) { answer = publish; }
        /**
         * For example, code -500 with "Not init." is stored as "-500:Not init.".
         */
        @Override public void onFail(int code, String msg) { answer = code + ":" + msg; }
    }
}
