/*
 * Declares the SDK's public contract, implemented both by ActivitySDK, which forwards calls to a
 * proxied implementation, and by the implementation it wraps. Web view bridging, activity data
 * queries, live shows, video playback and offline HTML download all share this one interface.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.open.sub.CosAPI;
import com.tortatix.activity.open.sub.MomentAPI;
import com.tortatix.activity.open.sub.VoiceAPI;
import com.tortatix.activity.video.live.LiveShowConfig;

import java.util.HashMap;
import java.util.List;

public interface IActivity {
    /**
     * Through ActivitySDK, this method and setGameUserInfo are reachable before init; all others
     * are refused until init completes.
     */
    String sdkVersion();

    void setGameUserInfo(Context context, GameUserInfo gameUserInfo);

    /**
     * 导出接口
     *
     */
    void init(Context context, ActivityConfig activityConfig);

    @Deprecated
    void init(ActivityConfig activityConfig);

    ActivityConfig getActivityConfig();

    void getSocialForumData(Context context, String appName, String param, HashMap<String, String> activityParam, boolean isForceFlushPage, ActivitySDK.OnActivityDataListener onActivityDataListener);

    void getActivityData(Context context, String appName, String userIdParam, HashMap<String, String> activityParam, boolean isShowAuthority, boolean isForceFlushPage, ActivitySDK.OnActivityDataListener onActivityDataListener);

    void closeUniWebView(WebView webView);

    void setUniWebView(WebView webView, WebViewClient webViewClient);

    void showSurveyUrl(Activity activity, String url, ActivitySDK.OnWebCloseListener onWebCloseListener, ActivitySDK.OnSurveyFinishListener onSurveyFinishListener);

    /**
     * 游戏和UniWebView的JS交互接口
     *
     * @param method
     * @param params
     */
    @Deprecated
    void nativeToJs(String method, String params);

    void nativeToJs(String method, ActivitySDK.OnJsResponseListener onJsResponseListener);

    void nativeToJs(String method);

    /**
     * Through ActivitySDK, the nativeToJs family runs on the caller's thread rather than being
     * posted to the main looper.
     */
    void nativeToJsUseJSON(String method, HashMap<String, Object> params);

    void getActivityList(Context context, String userIdParam, ActivitySDK.OnActivityListListener onActivityListener);

    void getActivityDetail(Context context, String activityId, String userIdParam, ActivitySDK.OnActivityDetailListener onActivityDetailListener);

    /**
     * ActivitySDK drops this call, with a log entry, when activity is null.
     */
    void showWebViewWithUrl(Activity activity, String activityUrl);

    void showActivityListByTypes(Activity activity, List<Integer> typeList, ActivitySDK.OnShowActivityListByTypeListener listener);

    void getActivityListByTypes(Activity activity, List<Integer> typeList, ActivitySDK.OnActivityListByTypeListener listener);

    void getActivityAwardsList(Activity activity, List<Integer> typeList, ActivitySDK.OnActivityAwardsListListener listener);

    MomentAPI momentAPI();

    VoiceAPI voiceAPI();

    CosAPI cosAPI();

    void close();

    void getRolesWithServerId(Context context, String serverId, String userId, String appName, ActivitySDK.OnRolesListener listener);

    void redeemCodeVerify(Context context, String userId, String appName, ActivitySDK.OnRedeemListener listener);

    void bindUniWebViewToBridge();

    void openLiveShowView(Activity activity, LiveShowConfig config);

    void hideLiveShowView();

    void showLiveShowView();

    void closeLiveShowView();

    void setLiveShowMute(Boolean mute);

    void hideLiveShowViewAndKeepAudio();

    void resumeLiveShowAudio();

    /**
     * Through ActivitySDK, these two video methods and preDownloadHtmlResource never reach the
     * implementation and ignore the init gate.
     */
    void openFullScreenVideoPlayer(Activity activity, String videoUrl);

    void closeFullScreenVideoPlayer();

    void openPortraitLiveShowView(Activity activity, String userID);

    void preDownloadHtmlResource(Context context, List<String> htmlUrlList);

    /**
     * Asynchronous through ActivitySDK: the implementation's release and the clearing of the init
     * gate happen later on the main thread, and the gate stays open if init is called again first.
     */
    void release();

    void setScreenOrientation(int orientation);
}
