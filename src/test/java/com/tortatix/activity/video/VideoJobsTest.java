/*
 * Tests the SDK's video features with Robolectric: the full-screen player, inline and VOD players
 * made by an activity page through its JS bridge, and the live-show overlay. setUp builds a
 * visible activity and a config whose JS action listener records each game action and answers code
 * 0, then releases the SDK singleton. To simulate the page, post calls the "sdkweb" JavaScript
 * interface, and scripts then runs main-looper tasks one at a time, keeping each newly evaluated
 * script. arg and last read JSON out of those scripts, so bridge answers and player events are
 * checked the same way. idle calls let posted UI work run before each assertion.
 */
package com.tortatix.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.IActivity;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.jsbridge.BaseWebViewBridge;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.models.VodInfo;
import com.tortatix.activity.video.dialog.VideoDialogFragment;
import com.tortatix.activity.video.live.ActivityWebUtil;
import com.tortatix.activity.video.live.LiveShowConfig;
import com.tortatix.activity.video.vod.VodPlayerManager;
import com.tortatix.player.widget.ViewId;
import com.tortatix.player.widget.WMLivePlayer;
import com.tortatix.player.widget.WMVodPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    static final String PAGE = "https://page.stub.example/pages/act.html";
    static final String LIVE = "https://page.stub.example/pages/live.html";
    static final String CLIP = "https://video.stub.example/clip.mp4";

    ActivityController<Activity> controller;
    Activity activity;
    ActivityConfig config;
    /**
     * Collects every action the bridge hands on to the game; the live-show test checks that the
     * first one is the share request.
     */
    final List<String> toGame = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup().visible();
        activity = controller.get();
        config = new ActivityConfig();
        config.mAppId = "10001";
        config.mAppKey = "act-key-10001";
        // The page and live URLs used here all sit on this host.
        config.mWebSecurityDomains = Arrays.asList("page.stub.example");
        // The listener answers each action at once with code 0.
        config.mOnJsActionListener = (action, cb) -> {
            toGame.add(action);
            cb.onResult("{\"code\":0}");
        };
        // Releasing clears any state the singleton SDK kept from an earlier test; idle(0) then
        // runs whatever the release posted.
        sdk().release();
        idle(0);
    }

    static IActivity sdk() {
        return ActivitySDK.getInstance();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks due by then; with 0,
        // only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The page calls the bridge's JS entry; answers and messages are the scripts run on it. */
    static JSONObject post(WebView webView, String message) throws Exception {
        ((BaseWebViewBridge.JsEntry) shadowOf(webView).getJavascriptInterface("sdkweb")).postMessage(message);
        // Stays null when no callback script was evaluated; if several were, the loop keeps the
        // latest.
        JSONObject answer = null;
        for (String js : scripts(webView)) {
            if (js.contains("sdkwebCallback(")) {
                answer = arg(js);
            }
        }
        return answer;
    }

    /** Runs the main looper's due tasks one by one, keeping every script the page was given. */
    static List<String> scripts(WebView webView) {
        List<String> scripts = new ArrayList<>();
        // Compared by identity, not equals, so a script whose text repeats the previous one is
        // still counted as new.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        // Runs tasks one at a time rather than idling all at once, so no script is lost when a
        // later one replaces it before the check.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != before) {
                scripts.add(js);
                before = js;
            }
        }
        return scripts;
    }

    static JSONObject arg(String js) throws Exception {
        // Takes the text after the first '(' that follows "&&", up to but not including the final
        // character (the closing parenthesis). Wrapping it in brackets parses the argument list as
        // a JSON array. Traced example: for f&&g("c1","{\"code\":0}") the array has two items, and
        // the last one is parsed to {"code":0}.
        String args = js.substring(js.indexOf('(', js.indexOf("&&")) + 1, js.length() - 1);
        JSONArray array = new JSONArray("[" + args + "]");
        return new JSONObject(array.getString(array.length() - 1));
    }

    static JSONObject last(WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Returns null while the page has not been given any script yet.
        return js == null ? null : arg(js);
    }

    ActivityDialog dialog() {
        sdk().showWebViewWithUrl(activity, PAGE);
        idle(0);
        // idle(0) lets the dialog's fragment transaction commit before it is looked up by tag.
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
    }

    /**
     * Searches direct children only and returns the first match, or null when there is none.
     */
    static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void fullScreenVideoPlaysAndClosesByTheSdkOrItsBackButton() {
        sdk().openFullScreenVideoPlayer(activity, CLIP);
        idle(0);
        VideoDialogFragment fragment = (VideoDialogFragment) activity.getFragmentManager().findFragmentByTag("VideoPlayerManager");
        assertTrue(fragment.isShowing());
        WMVodPlayer player = find((ViewGroup) fragment.getView(), WMVodPlayer.class);
        assertTrue(player.isPlaying());
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());

        sdk().closeFullScreenVideoPlayer();
        idle(0);
        assertFalse(fragment.isShowing());
        // Once the dialog is closed, its released player refuses to start and returns -1.
        assertEquals(-1, player.startPlay(CLIP));

        sdk().openFullScreenVideoPlayer(activity, CLIP);
        idle(0);
        fragment = (VideoDialogFragment) activity.getFragmentManager().findFragmentByTag("VideoPlayerManager");
        player = find((ViewGroup) fragment.getView(), WMVodPlayer.class);
        // The back button is located by resource name through ViewId.
        player.findViewById(ViewId.getResViewId(activity, "wp_iv_back")).performClick();
        idle(0);
        assertFalse(fragment.isShowing());
        assertFalse(player.isPlaying());
    }

    @Test
    public void pageMakesAnInlinePlayerDrivesItAndHearsItsEvents() throws Exception {
        sdk().init(activity, config);
        ActivityDialog dialog = dialog();
        WebView page = dialog.getBrowser().getWebView();
        JSONObject answer = post(page, "{\"funcname\":\"canPlayVideo\",\"callbackId\":\"c1\"}");
        assertTrue(answer.getJSONObject("result").getBoolean("canPlay"));

        answer = post(page, "{\"funcname\":\"createVideoPlayer\",\"callbackId\":\"c2\",\"data\":{\"url\":\"" + CLIP
                + "\",\"autoPlay\":true,\"width\":160,\"height\":90,\"marginLeft\":10,\"marginTop\":20}}");
        // Here result is a JSON object; the VOD answer instead carries result as a string holding
        // JSON.
        String id = answer.getJSONObject("result").getString("playerId");
        // Waiting 100 ms lets delayed layout and autoplay work run, so the play event exists
        // before it is read.
        idle(100);
        WMVodPlayer player = find(dialog.getBrowser(), WMVodPlayer.class);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // width, height, marginLeft and marginTop from the command map directly onto the
        // RelativeLayout params.
        assertEquals(Arrays.asList(160, 90, 10, 20), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        JSONObject event = last(page);
        assertEquals("onVideoPlayerEvent", event.getString("type"));
        assertEquals(id, event.getJSONObject("data").getString("playerId"));
        assertEquals("play", event.getJSONObject("data").getString("event"));

        // Without a callbackId the answer is ignored; post still runs the queued tasks, so the
        // pause has taken effect by the next line.
        post(page, "{\"funcname\":\"controlVideoPlayer\",\"data\":{\"action\":\"pause\",\"playerId\":\"" + id + "\"}}");
        assertFalse(player.isPlaying());
        assertEquals("paused", last(page).getJSONObject("data").getString("event"));
        post(page, "{\"funcname\":\"controlVideoPlayer\",\"data\":{\"action\":\"play\",\"playerId\":\"" + id + "\"}}");
        assertTrue(player.isPlaying());
        post(page, "{\"funcname\":\"controlVideoPlayer\",\"data\":{\"action\":\"stop\",\"playerId\":\"" + id + "\"}}");
        assertEquals(WMVodPlayer.STATE_IDLE, player.getCurrentState());
    }

    @Test
    public void pageOpensOneVodPlayerThatFollowsTheDialogAndCloses() throws Exception {
        sdk().init(activity, config);
        ActivityDialog dialog = dialog();
        WebView page = dialog.getBrowser().getWebView();
        assertTrue(post(page, "{\"funcname\":\"canPlayVod\",\"callbackId\":\"c1\"}").getJSONObject("result").getBoolean("canPlay"));
        String create = "{\"funcname\":\"createVodPlayer\",\"callbackId\":\"c2\",\"data\":{\"title\":\"Finals\",\"index\":1,"
                + "\"items\":[{\"url\":\"" + CLIP + "\",\"resolution\":\"SD\"},{\"url\":\"" + CLIP + "?hd\",\"resolution\":\"HD\"}]}}";
        JSONObject answer = post(page, create);
        assertEquals(0, answer.getInt("code"));
        String id = new JSONObject(answer.getString("result")).getString("playerId");
        idle(0);
        WMVodPlayer player = find(dialog.getBrowser(), WMVodPlayer.class);
        // index 1 selects the second item, which is why the definition label shows "HD" rather
        // than "SD".
        assertTrue(player.isPlaying());
        View title = player.findViewById(ViewId.getResViewId(activity, "wp_tv_title"));
        assertEquals("Finals", ((android.widget.TextView) title).getText().toString());
        assertEquals("HD", ((android.widget.TextView) player.findViewById(ViewId.getResViewId(activity, "wp_tv_definition"))).getText().toString());

        // a second player is refused while the first is there
        assertEquals(-8, post(page, create).getInt("code"));

        // Pausing the activity pauses the player and sends the page a paused event; resuming
        // starts playback again.
        controller.pause();
        idle(0);
        assertFalse(player.isPlaying());
        JSONObject event = last(page);
        assertEquals("onVodPlayerEvent", event.getString("type"));
        assertEquals(id, event.getJSONObject("data").getString("playerId"));
        assertEquals("paused", event.getJSONObject("data").getString("event"));
        controller.resume();
        idle(0);
        assertTrue(player.isPlaying());

        // The back button detaches the player and tells the page with an onCloseVodPlayerEvent.
        player.findViewById(ViewId.getResViewId(activity, "wp_iv_back")).performClick();
        idle(0);
        assertEquals("onCloseVodPlayerEvent", last(page).getString("type"));
        assertNull(player.getParent());

        // After the first player closed, a new create succeeds, and closeVodPlayer from the page
        // removes that player too.
        post(page, create);
        idle(0);
        player = find(dialog.getBrowser(), WMVodPlayer.class);
        assertEquals(0, post(page, "{\"funcname\":\"closeVodPlayer\",\"callbackId\":\"c3\"}").getInt("code"));
        assertNull(player.getParent());
    }

    @Test
    public void closingTheFirstOfTwoVodPlayersNamesItAndLeavesTheSecond() throws Exception {
        sdk().init(activity, config);
        // A single item with no resolution field is enough to create a player.
        String create = "{\"funcname\":\"createVodPlayer\",\"callbackId\":\"c1\",\"data\":{\"items\":[{\"url\":\"" + CLIP + "\"}]}}";
        ActivityDialog first = dialog();
        String id = new JSONObject(post(first.getBrowser().getWebView(), create).getString("result")).getString("playerId");
        WMVodPlayer player = find(first.getBrowser(), WMVodPlayer.class);
        // Without this step both creates could fall in the same millisecond, and the close event
        // could not tell the two players apart.
        idle(1); // ids are milliseconds
        ActivityDialog second = dialog();
        WebView page = second.getBrowser().getWebView();
        post(page, create);
        WMVodPlayer other = find(second.getBrowser(), WMVodPlayer.class);

        player.findViewById(ViewId.getResViewId(activity, "wp_iv_back")).performClick();
        idle(0);
        // The latest script on the second page carries the first player's id.
        assertEquals(id, last(page).getJSONObject("data").getString("playerId"));
        controller.pause();
        idle(0);
        // The second player still follows the activity lifecycle, so closing the first did not
        // unregister it.
        assertFalse(other.isPlaying());
    }

    @Test
    public void aVodInfoWithNoResolutionsStillPlays() {
        VodInfo info = new VodInfo();
        info.urls.add(CLIP);
        // Playback must start even when the resolution list is null.
        info.resolutions = null;
        WMVodPlayer player = new WMVodPlayer(activity);
        VodPlayerManager.getInstance().startPlayback(player, info);
        assertTrue(player.isPlaying());
    }

    @Test
    public void positionMovesAPlayerThatAFrameLayoutHolds() throws Exception {
        sdk().init(activity, config);
        LiveShowConfig live = new LiveShowConfig();
        live.mUrl = LIVE;
        sdk().openLiveShowView(activity, live);
        FrameLayout box = activity.findViewById(android.R.id.content);
        String id = VideoPlayerManager.getInstance().createPlayer(box, (VideoConfig) InfoParser.parse(
                "{\"funcname\":\"createVideoPlayer\",\"data\":{\"url\":\"" + CLIP + "\",\"width\":160,\"height\":90}}"));
        idle(100);
        VideoPlayerManager.getInstance().handleCommand((JsCommand) InfoParser.parse("{\"funcname\":\"controlVideoPlayer\","
                + "\"data\":{\"action\":\"position\",\"playerId\":\"" + id + "\",\"positions\":[5,6,120,80]}}"));
        idle(100);
        // getWidth reflects a completed layout, which the preceding idle allows.
        assertEquals(120, find(box, WMVodPlayer.class).getWidth());
    }

    @Test
    public void pageClosesItsDialogWhileAPlayerPlaysAndThePlayerIsReleased() throws Exception {
        sdk().init(activity, config);
        ActivityDialog dialog = dialog();
        WebView page = dialog.getBrowser().getWebView();
        post(page, "{\"funcname\":\"createVideoPlayer\",\"callbackId\":\"c1\",\"data\":{\"url\":\"" + CLIP + "\",\"autoPlay\":true}}");
        idle(100);
        WMVodPlayer player = find(dialog.getBrowser(), WMVodPlayer.class);
        assertTrue(player.isPlaying());

        // The page's close action dismisses the dialog; 200 ms later the fragment is gone and its
        // player has stopped.
        post(page, "{\"funcname\":\"close\"}");
        idle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag("ActivityDialog"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void liveShowOverlayServesItsPageAndFollowsTheGame() throws Exception {
        sdk().init(activity, config);
        LiveShowConfig live = new LiveShowConfig();
        live.mUrl = LIVE;
        live.mWidth = 300;
        live.mHeight = 200;
        sdk().openLiveShowView(activity, live);
        idle(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // openLiveShowView adds the overlay as the content frame's last child, sized from mWidth
        // and mHeight.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(300, overlay.getLayoutParams().width);
        WebView page = find(overlay, WebView.class);
        assertEquals(LIVE, shadowOf(page).getLastLoadedUrl());

        JSONObject answer = post(page, "{\"funcname\":\"createVideoPlayer\",\"callbackId\":\"c1\",\"data\":"
                + "{\"url\":\"rtmp://live.stub.example/room/1\",\"autoPlay\":true,\"width\":300,\"height\":160}}");
        String id = answer.getJSONObject("result").getString("playerId");
        // The live player is inserted at index 0 of the overlay, beneath the page that was added
        // earlier.
        WMLivePlayer player = (WMLivePlayer) overlay.getChildAt(0);
        assertTrue(player.isPlaying());
        assertEquals("play", last(page).getJSONObject("data").getString("event"));
        assertEquals(0, post(page, "{\"funcname\":\"setPlayerBackground\",\"callbackId\":\"c2\",\"data\":{\"playerId\":\"" + id + "\",\"color\":\"#112233\"}}").getInt("code"));
        // The property update resizes the page and sets a scale that getWebViewState then reports
        // back.
        post(page, "{\"funcname\":\"updateWebViewProperty\",\"callbackId\":\"c3\",\"data\":{\"width\":200,\"height\":100,\"scalePercent\":150}}");
        assertEquals(150, post(page, "{\"funcname\":\"getWebViewState\",\"callbackId\":\"c4\"}").getJSONObject("result").getInt("scalePercent"));
        assertEquals(200, page.getLayoutParams().width);
        post(page, "{\"funcname\":\"controlVideoPlayer\",\"callbackId\":\"c5\",\"data\":{\"action\":\"position\",\"playerId\":\"" + id + "\",\"positions\":[5,6,120,80]}}");
        // Positioning updates the live player's layout params straight away, so no idle is needed
        // before checking them.
        assertEquals(120, player.getLayoutParams().width);

        // the game's own page actions still reach it
        post(page, "{\"funcname\":\"share\",\"callbackId\":\"c6\",\"data\":{\"title\":\"t\"}}");
        // Actions the bridge does not handle itself are passed on to mOnJsActionListener.
        assertTrue(toGame.get(0).contains("share"));

        // Hiding pauses playback and reports paused; showing restores visibility and reports play.
        // Muting also reports paused.
        sdk().hideLiveShowView();
        idle(0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("paused", last(page).getJSONObject("data").getString("event"));
        sdk().showLiveShowView();
        idle(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("play", last(page).getJSONObject("data").getString("event"));
        sdk().setLiveShowMute(true);
        idle(0);
        assertEquals("paused", last(page).getJSONObject("data").getString("event"));
        sdk().hideLiveShowViewAndKeepAudio();
        sdk().resumeLiveShowAudio();
        idle(0);
        // Resuming audio after hiding with audio kept leaves the overlay hidden.
        assertEquals(View.GONE, overlay.getVisibility());

        post(page, "{\"funcname\":\"closeVideoPlayer\",\"callbackId\":\"c7\",\"data\":{\"playerId\":\"" + id + "\"}}");
        // Closing the video player by its id detaches the live player from the overlay.
        assertNull(player.getParent());
        sdk().closeLiveShowView();
        idle(0);
        assertNull(overlay.getParent());

        sdk().openPortraitLiveShowView(activity, "u-9");
        idle(0);
        page = find((ViewGroup) content.getChildAt(content.getChildCount() - 1), WebView.class);
        // The portrait view loads the live URL with the given user as a userID query parameter and
        // requests portrait orientation.
        assertEquals(LIVE + "?userID=u-9", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        post(page, "{\"funcname\":\"close\"}");
        // The page's grandparent being null shows that the overlay holding the page was removed.
        assertNull(page.getParent().getParent());
        // Closing from the page also resets the requested orientation to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void playerEventsReachThePageOnlyAfterInit() throws Exception {
        RelativeLayout box = new RelativeLayout(activity);
        activity.setContentView(box);
        WebView page = new WebView(activity);
        box.addView(page);
        // The page is bridged directly, without SDK init, so the player's events are not delivered
        // to it.
        WebViewBridgeManager.getInstance().init(page, config, null);
        VideoConfig video = (VideoConfig) InfoParser.parse("{\"funcname\":\"createVideoPlayer\",\"data\":{\"url\":\"" + CLIP + "\",\"autoPlay\":true}}");
        String id = VideoPlayerManager.getInstance().createPlayer(box, video);
        idle(100);
        // No script at all has been run on the page, so the play event was dropped.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        sdk().init(activity, config);
        VideoPlayerManager.getInstance().pause(id);
        idle(0);
        // Once the SDK is initialised, a pause reaches the page as a paused event.
        assertEquals("paused", last(page).getJSONObject("data").getString("event"));
        // Releasing the bridge keeps this page out of the singleton manager's state for later
        // tests.
        WebViewBridgeManager.getInstance().release(page);
    }

    @Test
    public void liveActionsWithNoLiveViewAreRefused() throws Exception {
        ActivityConfig routed = new ActivityConfig();
        // init fills in the mOnJsActionListener of this fresh config, and the loop below drives
        // that listener directly.
        ActivityWebUtil.getDefault().init(routed);
        final String[] answer = new String[1];
        String[] actions = {
                "{\"funcname\":\"createVideoPlayer\",\"data\":{\"url\":\"rtmp://live.stub.example/1\"}}",
                "{\"funcname\":\"controlVideoPlayer\",\"data\":{\"action\":\"play\",\"playerId\":\"1\"}}",
                "{\"funcname\":\"updateWebViewProperty\",\"data\":{\"scalePercent\":50}}",
                "{\"funcname\":\"setPlayerBackground\",\"data\":{\"playerId\":\"1\",\"color\":\"#000000\"}}"};
        for (String action : actions) {
            answer[0] = null;
            routed.mOnJsActionListener.onJsAction(action, result -> answer[0] = result);
            // With no live view open, each live-only action is answered with code -1; the action
            // string labels any failing assertion.
            assertEquals(action, -1, new JSONObject(answer[0]).getInt("code"));
        }
        routed.mOnJsActionListener.onJsAction("{\"funcname\":\"getWebViewState\"}", result -> answer[0] = result);
        // getWebViewState still answers, reporting a scale of 100.
        assertEquals(100, new JSONObject(answer[0]).getJSONObject("result").getInt("scalePercent"));
        routed.mOnJsActionListener.onJsAction("{\"funcname\":\"closeVideoPlayer\",\"data\":{\"playerId\":\"7\"}}", result -> answer[0] = result);
        // closeVideoPlayer echoes the requested id back even though no player with that id exists.
        assertEquals("7", new JSONObject(answer[0]).getJSONObject("result").getString("playerId"));
    }
}
