/*
 * Owns the single live overlay on an activity's content view: a RelativeLayout whose transparent
 * WebView loads the live page, with the player inserted beneath it by LivePlayerController. State
 * is static, so each show first closes the old overlay, and close undoes player, bridge listener,
 * WebView, portrait lock and zoom. open remembers the page URL for openPortrait; hide and show
 * toggle overlay and player together; update lets the page move, resize and zoom its WebView.
 */
package com.tortatix.activity.video.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.models.WebViewPropertyInfo;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.webview.BridgeWebViewClient;

/**
 * 直播视图: one overlay on the game's screen holding the live page (its WebView on the default
 * bridge, its actions routed by ActivityWebUtil) over the live player.
 */
public class LiveContext {

    /**
     * The live page's zoom in percent, as it last set it (updateWebViewProperty).
     */
    public static float scalePercent = 100;

    /**
     * Static views hold their activity until close clears them.
     */
    @SuppressLint("StaticFieldLeak")
    private static RelativeLayout liveView;
    @SuppressLint("StaticFieldLeak")
    private static WebView webView;
    /**
     * Kept after close, so openPortrait works for any earlier open.
     */
    private static String liveUrl;
    private static Activity portraitActivity;
    /**
     * Requested orientation before the portrait lock; close restores it.
     */
    private static int orientationBefore;

    /**
     * The context of the open live view, null when there is none.
     */
    public static Context getContext() {
        return liveView == null ? null : liveView.getContext();
    }

    static ViewGroup getLiveView() {
        return liveView;
    }

    static WebView getWebView() {
        return webView;
    }

    public static void open(Activity activity, LiveShowConfig liveConfig, ActivityConfig activityConfig) {
        if (activity == null || liveConfig == null) {
            return;
        }
        liveUrl = liveConfig.mUrl;
        show(activity, liveConfig, activityConfig);
    }

    /**
     * The live page of the last open, full screen, for the user userID, with the game's screen
     * turned upright until the view closes.
     */
    public static void openPortrait(Activity activity, String userID, ActivityConfig activityConfig) {
        // Needs some earlier open, since only open sets liveUrl.
        if (activity == null || liveUrl == null) {
            Logger.e("openPortrait: no live page was opened before");
            return;
        }
        LiveShowConfig liveConfig = new LiveShowConfig();
        // The fresh config has x, y, width and height all 0, and the zero size means MATCH_PARENT
        // both ways; userID goes in as an encoded query parameter.
        liveConfig.mUrl = Uri.parse(liveUrl).buildUpon().appendQueryParameter("userID", userID).build().toString();
        show(activity, liveConfig, activityConfig);
        // Recorded after show, because show's close restores and clears any earlier portrait
        // state; a second openPortrait thus saves the game's own orientation, not portrait.
        portraitActivity = activity;
        orientationBefore = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void show(Activity activity, LiveShowConfig liveConfig, ActivityConfig activityConfig) {
        // Tears down the previous overlay and player, so the static fields never refer to two.
        close();
        // The live page's own copy: ActivityWebUtil puts its router in place of the game's listener.
        ActivityConfig config = activityConfig == null ? new ActivityConfig() : activityConfig.copy();
        ActivityWebUtil.getDefault().init(config);

        liveView = new RelativeLayout(activity);
        webView = new WebView(activity);
        // Transparent so the player added beneath at index 0 shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        liveView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebViewBridgeManager.getInstance().init(webView, config, null);
        webView.setWebViewClient(new BridgeWebViewClient(null));

        // Sizes of 0 or below fill the content view: width 0 and height 200 give a full-width band
        // 200 dp tall.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size(activity, liveConfig.mWidth), size(activity, liveConfig.mHeight));
        layoutParams.leftMargin = DisplayManager.getInstance().toPx(activity, liveConfig.mX);
        layoutParams.topMargin = DisplayManager.getInstance().toPx(activity, liveConfig.mY);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(liveView, layoutParams);
        webView.loadUrl(liveConfig.mUrl);
    }

    private static int size(Context context, int dp) {
        // Non-positive sizes become MATCH_PARENT rather than a pixel count.
        return dp <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : DisplayManager.getInstance().toPx(context, dp);
    }

    /**
     * keepAudio: the stream goes on being heard; otherwise the player pauses.
     */
    public static void hide(boolean keepAudio) {
        if (liveView != null) {
            liveView.setVisibility(View.GONE);
            LivePlayerController.getInstance().pause(keepAudio);
        }
    }

    public static void show() {
        if (liveView != null) {
            liveView.setVisibility(View.VISIBLE);
            LivePlayerController.getInstance().resume();
        }
    }

    /**
     * The page's box (dp, 0 fills) and zoom; false when no live view is open.
     */
    static boolean update(WebViewPropertyInfo info) {
        if (webView == null) {
            return false;
        }
        Context context = webView.getContext();
        // Fresh params replace the WebView's box inside the overlay, with the same rule as open: 0
        // or less fills.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size(context, info.width), size(context, info.height));
        layoutParams.leftMargin = DisplayManager.getInstance().toPx(context, info.x);
        layoutParams.topMargin = DisplayManager.getInstance().toPx(context, info.y);
        webView.setLayoutParams(layoutParams);
        scalePercent = info.scalePercent;
        // A top-left pivot keeps the zoomed page anchored at its margins; 150 gives a factor of
        // 1.5.
        webView.setPivotX(0);
        webView.setPivotY(0);
        webView.setScaleX(scalePercent / 100);
        webView.setScaleY(scalePercent / 100);
        return true;
    }

    public static void close() {
        // Each step here does nothing when its part is absent, so close can run with nothing open.
        LivePlayerController.getInstance().closePlayer();
        // Undoes the listener swap that show made through ActivityWebUtil.
        ActivityWebUtil.getDefault().resetListener();
        if (liveView != null) {
            if (liveView.getParent() != null) {
                ((ViewGroup) liveView.getParent()).removeView(liveView);
            }
            // The bridge drops the WebView before it is destroyed.
            WebViewBridgeManager.getInstance().release(webView);
            webView.destroy();
            liveView = null;
            webView = null;
        }
        if (portraitActivity != null) {
            portraitActivity.setRequestedOrientation(orientationBefore);
            portraitActivity = null;
        }
        // The next page starts unzoomed, and replies report 100 until it sets a zoom.
        scalePercent = 100;
    }
}
