/*
 * Exercises the ActivitySDK singleton against a stub backend served for act.stub.example: the gate
 * that init opens and release shuts, the hosts and error texts init loads, player identity
 * forwarded in request forms, the list, detail, filter, data, role and redeem calls, network and
 * signature failures, and the web dialog that close dismisses. Each call answers through a Got
 * listener, which records the first callback and lets the test block on it while pumping the main
 * looper. The SDK keeps process-wide state, so setUp releases it and tests that set player info
 * clear it at the end.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.redeem.RoleBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ActivityBackendHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKCoreTest {

    private static final String HOST = "act.stub.example";
    /**
     * Created once and shared by every test, and registered again in setUp because one test
     * replaces the handler for the host; lastForm gives the latest form received for an endpoint.
     */
    private static ActivityBackendHandler backend;

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = new ActivityBackendHandler();
        }
        StubServer.get().host(HOST, backend);
        ctx = RuntimeEnvironment.getApplication();
        // The SDK is a process singleton: start each test with the gate shut.
        ActivitySDK.getInstance().release();
        // Runs what release posted to the main looper, so the gate is shut before the test body
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityConfig config(String key) {
        ActivityConfig config = new ActivityConfig();
        // The app id and key that the stub backend accepts; a different key gives the 1002 answer
        // in badSignatureIsRefused.
        config.mAppId = "10001";
        config.mAppKey = key;
        // A mutable HashMap copy mapping the app id to the same key.
        config.mSignatureInfo = new HashMap<>(Collections.singletonMap("10001", key));
        return config;
    }

    private void start() {
        ActivitySDK.getInstance().init(ctx, config("act-key-10001"));
    }

    private static IActivity sdk() {
        return ActivitySDK.getInstance();
    }

    @Test
    public void startOpensTheGateReadsTheHostsAndTheErrorTexts() {
        // Before any init there is no config and no COS API.
        assertEquals("1.12.4", sdk().sdkVersion());
        assertNull(sdk().getActivityConfig());
        assertNull(sdk().cosAPI());

        ActivityConfig config = config("act-key-10001");
        sdk().init(ctx, config);

        // init keeps the very instance passed in, checked by reference.
        assertTrue(sdk().getActivityConfig() == config);
        assertNotNull(sdk().cosAPI());
        assertEquals("https://act.stub.example", DomainManager.getInstance().getActivityHost());
        assertEquals("https://cos.stub.example", DomainManager.getInstance().getCosHost());
        // Error texts come back as a JSON string holding the code and its message.
        assertEquals("{\"code\":-4,\"message\":\"The app does not implement this function\"}",
                ErrorCodeManager.getInstance().getErrorMessage(-4));
    }

    @Test
    public void gateRefusesBeforeInitAndAfterReleaseAndTheDeprecatedInitOpensIt() {
        Got got = new Got();
        sdk().getActivityList(ctx, "u", got);
        // await(200) returns null when no callback arrives within 200 ms, which is how a shut gate
        // shows: the call gets no answer.
        assertNull(got.await(200));

        // The context-free init opens the gate just as init(ctx, config) does.
        sdk().init(config("act-key-10001"));
        assertNotNull(sdk().getActivityConfig());

        sdk().release();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sdk().getActivityConfig());
        sdk().getActivityDetail(ctx, "101", "u", got);
        assertNull(got.await(200));
    }

    @Test
    public void initRightAfterReleaseKeepsTheGateOpen() {
        start();
        sdk().release();
        start();
        // Idling runs anything the release left queued; the init made after it must still be in
        // force afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sdk().getActivityConfig());
    }

    @Test
    public void playerIdentityIsCarriedByLaterRequests() throws Exception {
        Map<String, String> extend = new HashMap<>();
        extend.put("guild", "g7");
        // Player info set before init is kept and applied to requests made after init.
        sdk().setGameUserInfo(ctx, new GameUserInfo().setUid("u-1").setServiceId("s1").setRoleId("r-11")
                .setToken("tk").setRoleLevel("12").setExtendMap(extend));
        start();

        Got got = new Got();
        sdk().getActivityList(ctx, "u-1", got);
        assertEquals(true, got.await().get(0));
        // The stub records the form of the last getActivityList request; uid, serverId, roleId and
        // token come from the player info.
        Map<String, String> form = backend.lastForm("getActivityList");
        assertEquals("u-1", form.get("uid"));
        assertEquals("s1", form.get("serverId"));
        assertEquals("r-11", form.get("roleId"));
        assertEquals("tk", form.get("token"));
        // extendMap is sent as JSON merging roleLevel with the game's own extend entries.
        JSONObject extendMap = new JSONObject(form.get("extendMap"));
        assertEquals("12", extendMap.getString("roleLevel"));
        assertEquals("g7", extendMap.getString("guild"));
        // Cleared so the player identity does not carry into other tests through the singleton.
        sdk().setGameUserInfo(ctx, null);
    }

    @Test
    public void activityListAndDetailAnswerTheBody() throws Exception {
        start();
        Got list = new Got();
        sdk().getActivityList(ctx, "u", list);
        // List and detail listeners answer (success, body); the body is the backend's JSON with
        // the data under result.
        assertEquals(true, list.await().get(0));
        assertEquals(4, new JSONObject((String) list.args.get(1)).getJSONArray("result").length());

        Got detail = new Got();
        sdk().getActivityDetail(ctx, "201", "u", detail);
        assertEquals(true, detail.await().get(0));
        assertEquals("Server launch gift",
                new JSONObject((String) detail.args.get(1)).getJSONObject("result").getString("title"));
    }

    @Test
    public void failedRequestsAnswerFalseOrMinus502() {
        start();
        // Replaces this host's backend with one answering status 500 to every request; setUp
        // restores the shared backend for the next test.
        StubServer.get().host(HOST, exchange -> StubServer.replyJson(exchange, 500, "{}"));
        Got list = new Got();
        sdk().getActivityList(ctx, "u", list);
        // The plain list listener gets false and a message naming the status.
        assertEquals(false, list.await().get(0));
        assertTrue(((String) list.args.get(1)).contains("500"));

        Got types = new Got();
        sdk().getActivityListByTypes(activity(), Arrays.asList(1), types);
        // The by-types listener instead gets onFail with -502 and a fixed message.
        assertEquals(Arrays.asList(-502, "网络请求错误."), types.await());
    }

    @Test
    public void byTypesAndWithPrizesFilterTheActivities() throws Exception {
        start();
        Got types = new Got();
        sdk().getActivityListByTypes(activity(), Arrays.asList(1), types);
        // These listeners answer onSuccess with the body as the single element; type 1 keeps
        // activities 101 and 102, and the awards query for 1 and 2 keeps 101 and 201.
        assertEquals(Arrays.asList("101", "102"), ids((String) types.await().get(0)));

        Got prizes = new Got();
        sdk().getActivityAwardsList(activity(), Arrays.asList(1, 2), prizes);
        assertEquals(Arrays.asList("101", "201"), ids((String) prizes.await().get(0)));
    }

    @Test
    public void noNetworkAnswersMinus503() {
        start();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK answers -503 and a fixed message.
        shadowOf(cm).setActiveNetworkInfo(null);
        Got prizes = new Got();
        sdk().getActivityAwardsList(activity(), Arrays.asList(1), prizes);
        assertEquals(Arrays.asList(-503, "无网络链接."), prizes.await());
    }

    @Test
    public void badSignatureIsRefused() throws Exception {
        // The signature map carries the wrong key; the backend still answers, and its body, the
        // listener's second argument, holds code 1002.
        sdk().init(ctx, config("not-the-key"));
        Got list = new Got();
        sdk().getActivityList(ctx, "u", list);
        assertEquals(1002, new JSONObject((String) list.await().get(1)).getInt("code"));
    }

    @Test
    public void activityDataForumRolesAndRedeemCodes() throws Exception {
        start();
        // A mutable map, as the API takes a HashMap; activityId selects activity 101 for the data
        // and forum calls.
        HashMap<String, String> param = new HashMap<>(Collections.singletonMap("activityId", "101"));
        Got data = new Got();
        sdk().getActivityData(ctx, "demo", "u-1", param, false, false, data);
        assertEquals(true, data.await().get(0));
        JSONObject result = new JSONObject((String) data.args.get(1)).getJSONObject("result");
        assertEquals("u-1", result.getString("userId"));
        assertEquals(1, result.getJSONArray("activities").length());

        Got forum = new Got();
        sdk().getSocialForumData(ctx, "demo", "u-1", param, false, forum);
        assertEquals(true, forum.await().get(0));
        assertEquals("p1", new JSONObject((String) forum.args.get(1)).getJSONObject("result")
                .getJSONArray("posts").getJSONObject(0).getString("id"));

        Got roles = new Got();
        sdk().getRolesWithServerId(ctx, "s1", "u-1", "demo", roles);
        // Roles come back as a List of RoleBean through onSuccess(List).
        List<?> got = (List<?>) roles.await().get(0);
        assertEquals(2, got.size());
        assertEquals("Archer", ((RoleBean) got.get(0)).getRoleName());

        Got redeem = new Got();
        sdk().redeemCodeVerify(ctx, "u-9", "demo", redeem);
        // Redeem success has no payload and is recorded as "ok"; a failure records the error code
        // first, 3001 for user u-2.
        assertEquals(Arrays.asList("ok"), redeem.await());
        Got wrong = new Got();
        sdk().redeemCodeVerify(ctx, "u-2", "demo", wrong);
        assertEquals(3001, wrong.await().get(0));
    }

    @Test
    public void closeClosesTheShownDialogAndReleaseShutsTheGate() {
        start();
        Activity activity = activity();
        // Showing the page adds a DialogFragment tagged ActivityDialog once the main looper runs.
        sdk().showWebViewWithUrl(activity, "https://act.stub.example/page/sign-in.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ActivityDialog"));

        sdk().close();
        // idleFor advances the looper clock by one second, running delayed as well as due
        // messages, before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.getFragmentManager().findFragmentByTag("ActivityDialog"));

        sdk().release();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sdk().getActivityConfig());
    }

    @Test
    public void deprecatedInitAsTheFirstInitStartsWithTheContextOfSetGameUserInfo() throws Exception {
        // As at the first init of the process: SdkConfig has no context yet.
        Field appContext = SdkConfig.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // SdkConfig is a singleton; nulling appContext recreates a process where no context has
        // been supplied yet.
        appContext.set(SdkConfig.getInstance(), null);
        // A null context supplies none, so the next context-free init has nothing to start with
        // and throws IllegalStateException.
        sdk().setGameUserInfo(null, null);
        try {
            sdk().init(config("act-key-10001"));
            fail("init(config) with no context returned");
        } catch (IllegalStateException expected) {
        }
        Got refused = new Got();
        sdk().getActivityList(ctx, "u", refused);
        // After the failed init the gate stays shut and the list call gets no answer.
        assertNull(refused.await(200));

        // setGameUserInfo with a context supplies what the context-free init needs, and the uid it
        // sets goes out with the next list request.
        sdk().setGameUserInfo(ctx, new GameUserInfo().setUid("u-1"));
        sdk().init(config("act-key-10001"));
        Got list = new Got();
        sdk().getActivityList(ctx, "u-1", list);
        assertEquals(true, list.await().get(0));
        assertEquals("u-1", backend.lastForm("getActivityList").get("uid"));
        sdk().setGameUserInfo(ctx, null);
    }

    @Test
    public void closeAfterTheDialogClosedItselfDoesNotTellTheGameAgain() {
        ActivityConfig config = config("act-key-10001");
        final int[] closed = new int[1];
        // Counts each call the SDK makes to the game's web close listener.
        config.mOnWebCloseListener = () -> closed[0]++;
        sdk().init(ctx, config);
        Activity activity = activity();
        sdk().showWebViewWithUrl(activity, "https://act.stub.example/page/sign-in.html");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
        // A back key on the dialog closes it from inside, which must tell the game exactly once.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);

        sdk().close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A close after that must not report the close a second time.
        assertEquals(1, closed[0]);
    }

    @Test
    public void twoShowActivityListByTypesAtOnceAreEachAnswered() {
        start();
        Activity activity = activity();
        Got first = new Got();
        Got second = new Got();
        // Both calls are issued before either answers; each listener must get its own onSuccess,
        // recorded as "ok", in whichever order they arrive.
        sdk().showActivityListByTypes(activity, Arrays.asList(1), first);
        sdk().showActivityListByTypes(activity, Arrays.asList(2), second);
        assertEquals(Arrays.asList("ok"), second.await());
        assertEquals(Arrays.asList("ok"), first.await());
    }

    private static Activity activity() {
        // A bare Activity taken through create, start and resume to host the SDK's dialogs and
        // activity-scoped calls.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> ids(String body) throws Exception {
        // Collects the id of each element of result, in order.
        JSONArray result = new JSONObject(body).getJSONArray("result");
        String[] ids = new String[result.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = result.getJSONObject(i).getString("id");
        }
        return Arrays.asList(ids);
    }

    /** Records the first answer of any of the SDK's listeners. */
    private static class Got implements ActivitySDK.OnActivityListListener, ActivitySDK.OnActivityDetailListener,
            ActivitySDK.OnActivityDataListener, ActivitySDK.OnActivityListByTypeListener,
            ActivitySDK.OnActivityAwardsListListener, ActivitySDK.OnRolesListener, ActivitySDK.OnRedeemListener,
            ActivitySDK.OnShowActivityListByTypeListener {
        /**
         * Volatile so the waiting test thread sees a value set on another thread; null means no
         * answer yet.
         */
        private volatile List<Object> args;

        /**
         * Synchronized and first-write-only, so a later callback never replaces the first answer.
         */
        private synchronized void set(Object... values) {
            if (args == null) {
                args = Arrays.asList(values);
            }
        }

        List<Object> await() {
            // Allows 10 seconds for calls that must answer.
            return await(10000);
        }

        List<Object> await(long millis) {
            // Polls every 5 ms, idling the main looper each round so callbacks posted there can
            // run, until an answer arrives or the time is up.
            for (long end = System.currentTimeMillis() + millis; args == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the method then returns whatever has been
                    // recorded, possibly null.
                    break;
                }
            }
            // One last idle catches a callback posted just as the loop ended.
            shadowOf(Looper.getMainLooper()).idle();
            return args;
        }

        @Override
        public void onActivityList(boolean success, String jsonData) {
            set(success, jsonData);
        }

        @Override
        public void onActivityDetail(boolean success, String jsonData) {
            set(success, jsonData);
        }

        @Override
        public void onActivityData(boolean success, String data) {
            set(success, data);
        }

        /**
         * Shared by the JSON-result listeners: the single element is the body.
         */
        @Override
        public void onSuccess(String jsonData) {
            set(jsonData);
        }

        @Override
        public void onSuccess(List<RoleBean> data) {
            set(data);
        }

        @Override
        public void onSuccess() {
            set("ok");
        }

        /**
         * Failures record the code first and then the message, as in [-502, message].
         */
        @Override
        public void onFail(int ret, String msg) {
            set(ret, msg);
        }
    }
}
