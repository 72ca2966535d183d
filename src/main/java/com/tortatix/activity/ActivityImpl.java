/*
 * Implements the SDK's operations by keeping the game's ActivityConfig from init and passing it to
 * the request, bridge, live and video helpers. The dialog and list methods copy that config, so
 * init must have run before them. Calls that show a dialog or a list by type work on a copy, so
 * per-call changes stay local. The current ActivityDialog is tracked, so close, release and
 * setScreenOrientation reach it until it dismisses itself. Role and redeem-code calls check the
 * network first, then map the JSON response to success or a failure code.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.callback.ResultDispatcher;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.ActivityApi;
import com.tortatix.activity.manager.DebugManager;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.offline.OfflineHtmlManager;
import com.tortatix.activity.open.sub.CosAPI;
import com.tortatix.activity.open.sub.MomentAPI;
import com.tortatix.activity.open.sub.VoiceAPI;
import com.tortatix.activity.redeem.RoleBean;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.activity.video.VideoPlayerManager;
import com.tortatix.activity.video.live.LiveContext;
import com.tortatix.activity.video.live.LivePlayerController;
import com.tortatix.activity.video.live.LiveShowConfig;
import com.tortatix.activity.webview.BridgeWebViewClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * ActivitySDK 的实现, 只经 ActivitySDK 的代理调用
 */
public class ActivityImpl implements IActivity {

    private static final String SDK_VERSION = "1.12.4";

    /**
     * Null until init runs; methods that copy or pass it need init called first.
     */
    private ActivityConfig activityConfig;
    /**
     * The dialog shown last, cleared on dismiss or close; close and setScreenOrientation reach
     * only this one.
     */
    private ActivityDialog activityDialog;
    /**
     * Set by setUniWebView and read only by bindUniWebViewToBridge.
     */
    private WebView uniWebView;
    private WebViewClient uniWebViewClient;

    @Override
    public String sdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        GameUserInfoHolder.getInstance().setGameUserInfoBean(context, gameUserInfo);
    }

    @Override
    public void init(Context context, ActivityConfig config) {
        activityConfig = config;
        // Stores the app id, key, mode and region in the SdkConfig singleton; getActivityList and
        // getActivityDetail later read the app id from it.
        SdkConfig.getInstance().init(context, config.mAppId, config.mAppKey, config.mMode, config.mRegion);
        DomainManager.getInstance().initDomain();
        ErrorCodeManager.getInstance().init(context);
        DebugManager.getInstance().init(context);
        Logger.d("wp_log_console", "ActivityImpl init appId=" + config.mAppId + " region=" + config.mRegion);
    }

    @Override
    @Deprecated
    public void init(ActivityConfig config) {
        // Looks for a context the SdkConfig singleton already holds, then one from
        // GameUserInfoHolder, which setGameUserInfo fills; with neither, it throws instead of
        // initializing without one.
        Context context = SdkConfig.getInstance().getAppContext();
        if (context == null) {
            context = GameUserInfoHolder.getInstance().getContext();
        }
        if (context == null) {
            throw new IllegalStateException("init(config) needs a context: call init(context, config) or setGameUserInfo first");
        }
        init(context, config);
    }

    @Override
    public ActivityConfig getActivityConfig() {
        return activityConfig;
    }

    @Override
    public void getSocialForumData(Context context, String appName, String param, HashMap<String, String> activityParam, boolean isForceFlushPage, ActivitySDK.OnActivityDataListener onActivityDataListener) {
        // Game parameters go in first, so appName and userId, put afterwards, override any entries
        // with the same names.
        HashMap<String, String> extra = new HashMap<>();
        if (activityParam != null) {
            extra.putAll(activityParam);
        }
        // The param argument is sent as userId.
        extra.put("appName", appName);
        extra.put("userId", param);
        ActivityApi.getInstance().request(activityConfig, context, "getSocialForumData", extra, onActivityDataListener);
    }

    @Override
    public void getActivityData(Context context, String appName, String userIdParam, HashMap<String, String> activityParam, boolean isShowAuthority, boolean isForceFlushPage, ActivitySDK.OnActivityDataListener onActivityDataListener) {
        // Merges the same way as getSocialForumData: appName and userId win over activityParam
        // keys.
        HashMap<String, String> extra = new HashMap<>();
        if (activityParam != null) {
            extra.putAll(activityParam);
        }
        extra.put("appName", appName);
        extra.put("userId", userIdParam);
        ActivityApi.getInstance().request(activityConfig, context, "getActivityData", extra, onActivityDataListener);
    }

    @Override
    public void closeUniWebView(WebView webView) {
        // Releases the web view from the bridge; the uniWebView field stays set.
        WebViewBridgeManager.getInstance().release(webView);
    }

    @Override
    public void setUniWebView(WebView webView, WebViewClient webViewClient) {
        uniWebView = webView;
        uniWebViewClient = webViewClient;
    }

    @Override
    public void showSurveyUrl(Activity activity, String url, ActivitySDK.OnWebCloseListener onWebCloseListener, ActivitySDK.OnSurveyFinishListener onSurveyFinishListener) {
        // A copy, so the survey flag and listeners apply only to this dialog, and the game's
        // config keeps its own close listener.
        ActivityConfig config = activityConfig.copy();
        config.isSurvey = true;
        // The close callback goes into the survey slot, leaving mOnWebCloseListener as the game
        // set it.
        config.mOnSurveyCloseListener = onWebCloseListener;
        config.mOnSurveyFinishListener = onSurveyFinishListener;
        showDialog(activity, url, config);
    }

    @Override
    @Deprecated
    public void nativeToJs(String method, String params) {
        // params is sent as a plain string under data, while nativeToJsUseJSON sends a JSON
        // object.
        nativeToJs(buildMessage(method, params));
    }

    @Override
    public void nativeToJs(String method, ActivitySDK.OnJsResponseListener onJsResponseListener) {
        WebViewBridgeManager.getInstance().nativeToJs(method, onJsResponseListener);
    }

    @Override
    public void nativeToJs(String method) {
        WebViewBridgeManager.getInstance().nativeToJs(method);
    }

    @Override
    public void nativeToJsUseJSON(String method, HashMap<String, Object> params) {
        // Null params send an empty JSON object as data rather than null.
        nativeToJs(buildMessage(method, params == null ? new JSONObject() : new JSONObject(params)));
    }

    /**
     * 发给页面的消息 {"type": method, "data": data}
     */
    private static String buildMessage(String method, Object data) {
        // A failed put is logged, and the message is still sent with whatever keys were already
        // set.
        JSONObject message = new JSONObject();
        try {
            message.put("type", method);
            message.put("data", data);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return message.toString();
    }

    @Override
    public void getActivityList(Context context, String userIdParam, ActivitySDK.OnActivityListListener onActivityListener) {
        // The app id is read from SdkConfig, as stored by init.
        ActivityApi.getInstance().getActivityList(activityConfig, context, SdkConfig.getInstance().getAppId(), onActivityListener);
    }

    @Override
    public void getActivityDetail(Context context, String activityId, String userIdParam, ActivitySDK.OnActivityDetailListener onActivityDetailListener) {
        ActivityApi.getInstance().getActivityDetail(activityConfig, context, SdkConfig.getInstance().getAppId(), activityId, onActivityDetailListener);
    }

    @Override
    public void showWebViewWithUrl(Activity activity, String activityUrl) {
        // Each call gets its own copy, whose mUrl showDialog then sets.
        showDialog(activity, activityUrl, activityConfig.copy());
    }

    /**
     * 每个对话框一份 config (带它的 url)
     */
    private void showDialog(Activity activity, String url, ActivityConfig config) {
        DisplayManager.getInstance().init(activity);
        // Setting mUrl on the passed copy leaves activityConfig.mUrl untouched.
        config.mUrl = url;
        final ActivityDialog dialog = ActivityDialog.newInstance(url);
        dialog.setConfig(config);
        dialog.show(activity.getFragmentManager(), "ActivityDialog");
        // Replaces any earlier dialog reference without closing that dialog, so close() reaches
        // only the newest one.
        activityDialog = dialog;
        // 对话框自己关掉 (页面 close, 返回键, 渲染超时) 后不再持有它, 之后的 close() 不再通知监听器
        dialog.setDismissListener(new ActivityDialog.DismissListener() {
            @Override
            public void onDismissed() {
                // The identity check stops an older dialog's dismissal from clearing a newer one
                // shown after it.
                if (activityDialog == dialog) {
                    activityDialog = null;
                }
            }
        });
    }

    @Override
    public void showActivityListByTypes(Activity activity, List<Integer> typeList, ActivitySDK.OnShowActivityListByTypeListener listener) {
        // 每次调用一份 config: ResultDispatcher 按 config 登记监听器
        ActivityConfig config = activityConfig.copy();
        // The listener is registered before the request, so it is already in place when a result
        // is dispatched for this config.
        ResultDispatcher.getInstance().register(config, listener);
        ActivityApi.getInstance().openActivityListByType(config, activity, typeList);
    }

    @Override
    public void getActivityListByTypes(Activity activity, List<Integer> typeList, ActivitySDK.OnActivityListByTypeListener listener) {
        // Unlike showActivityListByTypes, the listener goes straight to the request, and the
        // shared config is used.
        ActivityApi.getInstance().getActivityListByType(activityConfig, activity, typeList, listener);
    }

    @Override
    public void getActivityAwardsList(Activity activity, List<Integer> typeList, ActivitySDK.OnActivityAwardsListListener listener) {
        ActivityApi.getInstance().getActivityAwardsList(activityConfig, activity, typeList, listener);
    }

    @Override
    public MomentAPI momentAPI() {
        return MomentAPI.getInstance();
    }

    @Override
    public VoiceAPI voiceAPI() {
        return VoiceAPI.getInstance();
    }

    @Override
    public CosAPI cosAPI() {
        return CosAPI.getInstance();
    }

    @Override
    public void close() {
        // Closing clears the reference, so a second close or a later release does nothing to this
        // dialog.
        if (activityDialog != null) {
            activityDialog.close();
            activityDialog = null;
        }
    }

    @Override
    public void getRolesWithServerId(Context context, String serverId, String userId, String appName, final ActivitySDK.OnRolesListener listener) {
        // Without a network, the listener gets -503 at once and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onFail(-503, "无网络链接.");
            return;
        }
        HashMap<String, String> extra = new HashMap<>();
        extra.put("serverId", serverId);
        extra.put("userId", userId);
        extra.put("appName", appName);
        ActivityApi.getInstance().request(activityConfig, context, "getRolesWithServerId", extra, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                // Parsed only on success; a failed request leaves response null, as does a null
                // result from JsonUtils.
                BaseHttpResponse<List<RoleBean>> response = success ? JsonUtils.<BaseHttpResponse<List<RoleBean>>>fromJson(data,
                        new TypeToken<BaseHttpResponse<List<RoleBean>>>() {
                        }.getType()) : null;
                // A missing response gives -502, a non-zero code passes on the server's code and
                // message, and code 0 gives the role list.
                if (response == null) {
                    listener.onFail(-502, "网络请求错误.");
                } else if (response.getCode() != 0) {
                    listener.onFail(response.getCode(), response.getMessage());
                } else {
                    listener.onSuccess(response.getResult());
                }
            }
        });
    }

    @Override
    public void redeemCodeVerify(Context context, String userId, String appName, final ActivitySDK.OnRedeemListener listener) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onFail(-503, "无网络链接.");
            return;
        }
        HashMap<String, String> extra = new HashMap<>();
        extra.put("userId", userId);
        extra.put("appName", appName);
        ActivityApi.getInstance().request(activityConfig, context, "redeemCodeVerify", extra, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                // Parsed as a raw BaseHttpResponse, since only its code and message are checked.
                BaseHttpResponse<?> response = success ? JsonUtils.fromJson(data, BaseHttpResponse.class) : null;
                if (response == null) {
                    listener.onFail(-502, "网络请求错误.");
                } else if (response.getCode() != 0) {
                    listener.onFail(response.getCode(), response.getMessage());
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    @Override
    public void bindUniWebViewToBridge() {
        // setUniWebView must run first; without it the call is logged and skipped.
        if (uniWebView == null) {
            Logger.e("wp_log_console", "bindUniWebViewToBridge no UniWebView set");
            return;
        }
        WebViewBridgeManager.getInstance().init(uniWebView, activityConfig, null);
        // The game's own client is wrapped in a BridgeWebViewClient, which is installed in its
        // place.
        uniWebView.setWebViewClient(new BridgeWebViewClient(uniWebViewClient));
    }

    @Override
    public void openLiveShowView(Activity activity, LiveShowConfig config) {
        // The game's shared config is passed, not a copy.
        LiveContext.open(activity, config, activityConfig);
    }

    @Override
    public void hideLiveShowView() {
        // The two hide methods differ only in this flag: false here, true in
        // hideLiveShowViewAndKeepAudio.
        LiveContext.hide(false);
    }

    @Override
    public void showLiveShowView() {
        LiveContext.show();
    }

    @Override
    public void closeLiveShowView() {
        LiveContext.close();
    }

    @Override
    public void setLiveShowMute(Boolean mute) {
        LivePlayerController.getInstance().setMute(mute);
    }

    @Override
    public void hideLiveShowViewAndKeepAudio() {
        LiveContext.hide(true);
    }

    @Override
    public void resumeLiveShowAudio() {
        LivePlayerController.getInstance().resumeAudio();
    }

    @Override
    public void openFullScreenVideoPlayer(Activity activity, String videoUrl) {
        VideoPlayerManager.getInstance().showDialog(activity, videoUrl);
    }

    @Override
    public void closeFullScreenVideoPlayer() {
        VideoPlayerManager.getInstance().closeDialog();
    }

    @Override
    public void openPortraitLiveShowView(Activity activity, String userID) {
        LiveContext.openPortrait(activity, userID, activityConfig);
    }

    @Override
    public void preDownloadHtmlResource(Context context, List<String> htmlUrlList) {
        OfflineHtmlManager.getInstance().preDownload(context, htmlUrlList);
    }

    @Override
    public void release() {
        // Closes the tracked dialog, then the live view, then releases VideoPlayerManager's
        // players.
        close();
        closeLiveShowView();
        VideoPlayerManager.getInstance().releaseAll();
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // Only the tracked dialog is rotated; with none showing, the call does nothing.
        if (activityDialog != null) {
            activityDialog.setScreenOrientation(orientation);
        }
    }
}
