/*
 * Runs the SDK's page dialog, survey, activity-list, bridge, offline-copy and orientation paths
 * end to end against a stub HTTP server. Each test gets a fresh Activity and ActivityConfig. setUp
 * releases and re-initialises the singleton SDK with them. A test acts as the page by posting JSON
 * to the bridge object, then idles the main looper so the queued work runs. It checks the outcome
 * through the shadowed WebView's last loaded URL or last evaluated script, and through the shared
 * fromPage list that the game listener fills.
 */
package com.tortatix.activity.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.IActivity;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.offline.OfflineHtmlManager;
import com.tortatix.activity.utils.ResUtils;
import com.tortatix.activity.webview.WebCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.ActivityBackendHandler;
import stubserver.ActivityPageHandler;
import stubserver.StubServer;

/**
 * The page jobs through ActivitySDK. A Robolectric WebView runs no script: the page's calls are
 * made on the "sdkweb" object as the page would, and its answers read from what the WebView was
 * asked to evaluate.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * On a host that is both in mWebSecurityDomains and served by the stub's page handler, so it
     * passes the domain check and its API calls get answers.
     */
    private static final String PAGE = "https://page.stub.example/pages/act.html";
    /**
     * Static because JUnit makes a new instance for each test; with an instance field the hosts
     * would be registered again before every test.
     */
    private static boolean serving;

    private Activity activity;
    private ActivityConfig config;
    /**
     * Actions the game listener received, in order; tests read index 0, which works because each
     * test instance starts with an empty list.
     */
    private final List<String> fromPage = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (!serving) {
            // The page handler is built with "page-key", the secret the config maps "vote" to, so
            // an ajax call naming signatureKey "vote" passes the server's sign check. It also
            // serves offline.html, whose head element the pre-download test looks for.
            StubServer.get().host("page.stub.example", new ActivityPageHandler("page-key")
                    .page("/pages/offline.html", "<html><head></head><body>offline</body></html>"))
                    .host("act.stub.example", new ActivityBackendHandler());
            serving = true;
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new ActivityConfig();
        config.mAppId = "10001";
        config.mAppKey = "act-key-10001";
        config.mWidth = 300;
        config.mHeight = 200;
        // Only these two hosts may be shown; the first test's elsewhere.example is outside them.
        config.mWebSecurityDomains = Arrays.asList("page.stub.example", "act.stub.example");
        config.mSignatureInfo = new HashMap<>();
        // Maps a key name to its secret: the app id to the app key, and "vote" to the page
        // handler's key.
        config.mSignatureInfo.put("10001", "act-key-10001");
        config.mSignatureInfo.put("vote", "page-key");
        // Records each action and answers with fixed JSON, so tests can look for "shared":true in
        // what the page is sent back.
        config.mOnJsActionListener = (action, cb) -> {
            fromPage.add(action);
            cb.onResult("{\"code\":0,\"shared\":true}");
        };
        // Release, then idle so teardown work posted by the previous test runs before init; the
        // singleton would otherwise carry the last test's state and dialog.
        sdk().release();
        idle();
        sdk().init(activity, config);
    }

    /**
     * Every test goes through this one shared instance, so setUp resets it each time.
     */
    private static IActivity sdk() {
        return ActivitySDK.getInstance();
    }

    private static void idle() {
        // Robolectric's main looper does not run posted tasks by itself; this runs every task due
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the check holds (HTTP answers come from other threads). */
    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, idling after each sleep so callbacks
        // posted from HTTP threads run. The final assert fails the test if the check never held.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(check.getAsBoolean());
    }

    private ActivityDialog dialog() {
        // Idles first so a pending fragment transaction commits; returns null when no dialog was
        // added, which tests use to assert nothing showed.
        idle();
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
    }

    private static ShadowWebView page(WebView webView) {
        return shadowOf(webView);
    }

    private static void post(WebView webView, String message) {
        ((BaseWebViewBridge.JsEntry) shadowOf(webView).getJavascriptInterface("sdkweb")).postMessage(message);
        idle();
    }

    private String text(String name) {
        // Looks the text up by resource name, so asserts compare against the same string the SDK
        // shows.
        return ResUtils.getString(activity, name);
    }

    @Test
    public void showPageLoadsTheUrlWithTheSdkUserAgentAndAForeignDomainIsRefused() {
        sdk().showWebViewWithUrl(activity, PAGE);
        WebView webView = dialog().getBrowser().getWebView();
        assertTrue(dialog().getDialog().isShowing());
        assertEquals(PAGE, page(webView).getLastLoadedUrl());
        // The user agent must carry the SDK's tab-separated name, version and os fields.
        assertTrue(webView.getSettings().getUserAgentString().contains("\tsdkname/activitysdk\tsdkversion/1.12.4\tos/2"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        sdk().close();
        idle();

        // This host is in neither allowed domain, so the SDK shows a tip toast instead of a
        // dialog.
        sdk().showWebViewWithUrl(activity, "https://elsewhere.example/act.html");
        idle();
        assertEquals(text("wp_act_security_domain_tip"), ShadowToast.getTextOfLatestToast());
        // Advances the clock 300 ms so delayed tasks also run before checking that no dialog
        // remains.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertNull(dialog());
    }

    @Test
    public void surveyFinishReachesItsListenerAndClosingTellsTheCloseListener() {
        final String[] finished = new String[2];
        final int[] closed = new int[1];
        sdk().showSurveyUrl(activity, PAGE, () -> closed[0]++, (id, answer) -> {
            finished[0] = id;
            finished[1] = answer;
        });
        WebView webView = dialog().getBrowser().getWebView();
        // A "custom" message of type finished-surveys hands survey_id and answerId to the survey
        // listener as its two arguments.
        post(webView, "{\"funcname\":\"custom\",\"type\":\"finished-surveys\",\"data\":{\"survey_id\":\"s7\",\"answerId\":\"a9\"}}");
        assertEquals(Arrays.asList("s7", "a9"), Arrays.asList(finished));
        // A close message dismisses the dialog and calls the close listener once.
        post(webView, "{\"funcname\":\"close\"}");
        assertEquals(1, closed[0]);
    }

    @Test
    public void activitiesOfATypeOpenTheFirstWithTheOthersAsFaceUrls() throws Exception {
        final String[] result = new String[1];
        sdk().showActivityListByTypes(activity, Collections.singletonList(1), new ActivitySDK.OnShowActivityListByTypeListener() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFail(int code, String message) {
                result[0] = code + message;
            }
        });
        // Both must hold, because the list is fetched over HTTP and the dialog appears only after
        // that answer.
        await(() -> result[0] != null && dialog() != null);
        assertEquals("ok", result[0]);
        assertEquals("https://act.stub.example/page/sign-in.html?faceUrls=https%3A%2F%2Fact.stub.example%2Fpage%2Fquiz.html",
                page(dialog().getBrowser().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void pageActionsAreAnsweredThroughTheCallback() throws Exception {
        sdk().showWebViewWithUrl(activity, PAGE);
        final WebView webView = dialog().getBrowser().getWebView();
        // ajax: signed with the key its signatureKey names; the server checks the sign
        post(webView, "{\"funcname\":\"ajax\",\"callbackId\":\"c1\",\"data\":{\"url\":\"https://page.stub.example/api/vote\","
                + "\"signatureKey\":\"vote\",\"params\":{\"option\":\"red\"}}}");
        // String.valueOf turns a null, before anything is evaluated, into "null" so the poll does
        // not throw; "votes" marks the stub's answer.
        await(() -> String.valueOf(page(webView).getLastEvaluatedJavascript()).contains("votes"));
        // Answers reach the page as a call to window.sdkwebCallback with the callbackId first,
        // guarded so nothing runs if the page defines no callback.
        assertTrue(page(webView).getLastEvaluatedJavascript().startsWith("window.sdkwebCallback&&window.sdkwebCallback(\"c1\","));
        // share goes to the game; its answer comes back
        post(webView, "{\"funcname\":\"share\",\"callbackId\":\"c2\",\"data\":{\"title\":\"t\"}}");
        idle();
        // The game listener gets the action JSON with its data included.
        assertTrue(fromPage.get(0).contains("\"title\":\"t\""));
        // The escaped quotes show that the game's answer is embedded as a JSON string literal
        // inside the script.
        assertTrue(page(webView).getLastEvaluatedJavascript().contains("\\\"shared\\\":true"));
        // the page's key/value store
        post(webView, "{\"funcname\":\"database\",\"data\":{\"action\":\"set\",\"key\":\"k\",\"value\":\"v1\"}}");
        post(webView, "{\"funcname\":\"database\",\"callbackId\":\"c3\",\"data\":{\"action\":\"get\",\"key\":\"k\"}}");
        idle();
        assertTrue(page(webView).getLastEvaluatedJavascript().contains("\\\"result\\\":\\\"v1\\\""));
        // an unknown action: error -1
        post(webView, "{\"funcname\":\"fly\",\"callbackId\":\"c4\"}");
        idle();
        // The answer carries the resource text for a missing function.
        assertTrue(page(webView).getLastEvaluatedJavascript().contains(text("wp_act_error_function_not_exist")));
    }

    @Test
    public void aNextShowRequestLoadsTheNextDialogOffScreenUntilThePageIsDrawn() {
        sdk().showWebViewWithUrl(activity, PAGE);
        // offScreenLoad true marks the next dialog to be loaded off screen.
        post(dialog().getBrowser().getWebView(), "{\"funcname\":\"notifyNextShow\",\"data\":{\"offScreenLoad\":true}}");
        sdk().close();
        // Lets the close finish, delayed tasks included, before the next show.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        sdk().showWebViewWithUrl(activity, PAGE);
        ActivityDialog next = dialog();
        // While off screen the window is 1 px wide; renderPageComplete restores the configured
        // width of 300.
        assertEquals(1, next.getDialog().getWindow().getAttributes().width);
        post(next.getBrowser().getWebView(), "{\"funcname\":\"renderPageComplete\"}");
        assertEquals(300, next.getDialog().getWindow().getAttributes().width);
    }

    @Test
    public void aWrongSignAndAMissingGameListenerAreAnsweredAsErrors() throws Exception {
        // Edits the config that setUp already passed to init, with no second init; the test
        // expects the SDK to see the wrong key and the missing listener.
        config.mSignatureInfo.put("vote", "not-the-key");
        config.mOnJsActionListener = null;
        sdk().showWebViewWithUrl(activity, PAGE);
        final WebView webView = dialog().getBrowser().getWebView();
        post(webView, "{\"funcname\":\"ajax\",\"callbackId\":\"c1\",\"data\":{\"url\":\"https://page.stub.example/api/vote\","
                + "\"signatureKey\":\"vote\",\"params\":{\"option\":\"red\"}}}");
        await(() -> page(webView).getLastEvaluatedJavascript() != null);
        // The stub rejects the sign made with the wrong key, and the page's answer carries -3.
        assertTrue(page(webView).getLastEvaluatedJavascript().contains("-3"));
        // With no game listener, a custom action is answered with the not-implemented text.
        post(webView, "{\"funcname\":\"custom\",\"type\":\"getUserMes\",\"callbackId\":\"c2\"}");
        idle();
        assertTrue(page(webView).getLastEvaluatedJavascript().contains(text("wp_act_error_app_not_implement")));
    }

    @Test
    public void gameMessagesReachThePageTheirWebViewIdNamesElseTheLatest() {
        WebView first = new WebView(activity);
        WebView second = new WebView(activity);
        // Two bridges are registered; WebCacheManager's key for the first is what a game message's
        // webViewId names.
        WebViewBridgeManager.getInstance().init(first, config, null);
        WebViewBridgeManager.getInstance().init(second, config, null);
        String firstId = WebCacheManager.getInstance().getKey(first);
        final String[] answer = new String[1];
        // The message names the first WebView, so only it evaluates the script and the second
        // stays at null.
        sdk().nativeToJs("{\"type\":\"ping\",\"webViewId\":\"" + firstId + "\"}", data -> answer[0] = data);
        idle();
        assertTrue(page(first).getLastEvaluatedJavascript().contains("ping"));
        assertNull(page(second).getLastEvaluatedJavascript());
        // Completes the evaluation as the page would; the JSON string "\"pong\"" reaches the game
        // callback unquoted, as pong.
        page(first).getLastEvaluatedJavascriptCallback().onReceiveValue("\"pong\"");
        assertEquals("pong", answer[0]);

        // With no webViewId, the message goes to the latest registered WebView, the second.
        sdk().nativeToJs("{\"type\":\"hello\"}");
        idle();
        assertTrue(page(second).getLastEvaluatedJavascript().contains("hello"));
        // Released so these bridges do not stay in the manager's state for later tests.
        WebViewBridgeManager.getInstance().release(first);
        WebViewBridgeManager.getInstance().release(second);
    }

    @Test
    public void theGamesUniWebViewForwardsItsPageToTheGame() {
        WebView uni = new WebView(activity);
        // The game's own WebView is handed over, then bound, which registers the "sdkweb"
        // interface on it.
        sdk().setUniWebView(uni, new WebViewClient());
        sdk().bindUniWebViewToBridge();
        idle();
        post(uni, "{\"funcname\":\"openShop\",\"callbackId\":\"u1\"}");
        // The whole message reaches the game unchanged, and the game's answer comes back on u1.
        assertEquals("{\"funcname\":\"openShop\",\"callbackId\":\"u1\"}", fromPage.get(0));
        assertTrue(page(uni).getLastEvaluatedJavascript().contains("sdkwebCallback(\"u1\",\"{\\\"code\\\":0"));
        // Closing removes the bridge interface from the WebView.
        sdk().closeUniWebView(uni);
        idle();
        assertNull(page(uni).getJavascriptInterface("sdkweb"));
    }

    @Test
    public void aPreDownloadedPageIsLoadedFromItsCopy() throws Exception {
        final String url = "https://page.stub.example/pages/offline.html";
        sdk().preDownloadHtmlResource(activity, Collections.singletonList(url));
        await(() -> OfflineHtmlManager.getInstance().getOfflineUrl(activity, url).startsWith("file://"));
        String copy = OfflineHtmlManager.getInstance().getOfflineUrl(activity, url);
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(copy.substring(7))));
        // A base tag carrying the online URL is put right after head, so relative links in the
        // copy resolve against the original page.
        assertTrue(html.contains("<head><base href=\"" + url + "\">"));
        config.offlineEnable = true;
        // Re-initialised with offline enabled, so showing the URL loads the local copy instead.
        sdk().init(activity, config);
        sdk().showWebViewWithUrl(activity, url);
        assertEquals(copy, page(dialog().getBrowser().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void debugTagErrorTextsOrientationAndClose() {
        // An error code maps to JSON with the code and its localized text; -5 is the cancel text.
        assertEquals("{\"code\":-5,\"message\":\"" + text("wp_act_error_cancel") + "\"}",
                ErrorCodeManager.getInstance().getErrorMessage(-5));
        // An installed package labelled "wpactivitysdkdebugtrue" turns on debug mode at init, seen
        // as mDebug in the dialog and a start toast.
        ApplicationInfo tag = new ApplicationInfo();
        tag.packageName = "debug.tag";
        tag.nonLocalizedLabel = "wpactivitysdkdebugtrue";
        PackageInfo info = new PackageInfo();
        info.packageName = "debug.tag";
        info.applicationInfo = tag;
        shadowOf(activity.getPackageManager()).installPackage(info);
        final int[] closed = new int[1];
        config.mOnWebCloseListener = () -> closed[0]++;
        sdk().init(activity, config);
        sdk().showWebViewWithUrl(activity, PAGE);
        assertTrue(dialog().getConfig().mDebug);
        assertEquals(text("wp_log_start_success"), ShadowToast.getTextOfLatestToast());

        // 1 requests landscape.
        sdk().setScreenOrientation(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        sdk().close();
        idle();
        // Closing calls the config's close listener exactly once.
        assertEquals(1, closed[0]);
    }

    @Test
    public void aTurnToLandscapeHoldsWhileTheDeviceStaysTurned() throws Exception {
        sdk().showWebViewWithUrl(activity, PAGE);
        // The dialog's sensor listener is private, so it is read by reflection to feed it readings
        // directly.
        java.lang.reflect.Field field = ActivityDialog.class.getDeclaredField("orientationListener");
        field.setAccessible(true);
        OrientationEventListener sensor = (OrientationEventListener) field.get(dialog());
        // Two readings of 90 degrees in a row; landscape is expected after the second.
        sensor.onOrientationChanged(90);
        sensor.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void nothingShowsBeforeInit() {
        // Released with no init after it, so a show request must add no dialog.
        sdk().release();
        idle();
        sdk().showWebViewWithUrl(activity, PAGE);
        assertNull(dialog());
    }
}
