/*
 * Carries out the actions a page asks of the SDK through a BaseWebViewBridge, which builds a new
 * handler on each attach and passes itself in. Every method reads the bridge's dialog, WebView,
 * config and context at call time, so after the bridge's release they show up as null. Most
 * actions answer through the given JsCallback with ok for success, fail for an uploader's code and
 * message, or error for an ErrorCodeManager text. Media actions go through pick, which asks for
 * permission before starting the picker, and openImagePicker reports its uploads later as separate
 * page messages through toPage. Settings a page asks of its next showing are written by
 * notifyNextShow and consumed once by the static applyNextShow.
 */
package com.tortatix.activity.jsbridge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brimemex.tool.console.ConsoleManager;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.cos.CosTransferManager;
import com.tortatix.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoParamCallback;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.RequestManager;
import com.tortatix.activity.manager.TaskRunner;
import com.tortatix.activity.media.MediaPicker;
import com.tortatix.activity.media.scanner.MediaType;
import com.tortatix.activity.media.bean.MediaResult;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CreateVodPlayerInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.NotifyNextShowInfo;
import com.tortatix.activity.models.RenderPageCompleteInfo;
import com.tortatix.activity.models.RenderPageTimeoutInfo;
import com.tortatix.activity.models.RequestPermissionInfo;
import com.tortatix.activity.models.ScreenRotateInfo;
import com.tortatix.activity.models.ScreenShotsInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.models.WebViewPropertyInfo;
import com.tortatix.activity.moment.AppGameInfo;
import com.tortatix.activity.moment.jsaction.bean.ImagePickerBean;
import com.tortatix.activity.moment.jsaction.bean.JsActionResult;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.net.HttpEngine;
import com.tortatix.activity.utils.AppInfoUtils;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.video.VideoPlayerManager;
import com.tortatix.activity.video.vod.VodPlayerManager;
import com.tortatix.activity.webview.BridgeContext;
import com.tortatix.activity.webview.WebCacheManager;
import com.tortatix.activity.widget.Browser;
import com.tortatix.jsbridge.JsCallback;
import com.wpsdk.permission.newapi.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The page actions of an activity dialog (ActionWebViewBridge). Answers are
 * {"code":0,"message":"success","result":…} or an ErrorCodeManager error.
 */
public class ActionHandler {
    /**
     * Preferences file shared by notifyNextShow, which writes, and applyNextShow, which reads and
     * removes. Both key entries by the url passed through String.valueOf, so a null url is stored
     * under the text "null".
     */
    private static final String NEXT_SHOW = "wp_act_web_next_show";
    /**
     * Owning bridge. Its fields are read anew on each call, so they follow attach and release.
     */
    private final BaseWebViewBridge bridge;

    ActionHandler(BaseWebViewBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * A null result becomes JSONObject.NULL so the "result" key is still present, because
     * JSONObject.put with null would drop the key. A JSON failure is only logged, and whatever was
     * built is still sent.
     */
    private static void ok(JsCallback callback, Object result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("message", "success");
            json.put("result", result == null ? JSONObject.NULL : result);
        } catch (Exception e) {
            Logger.e("ok e = " + e.getMessage());
        }
        callback.onResult(json.toString());
    }

    /**
     * Sends the ErrorCodeManager text for the code as is, unlike ok and fail, which build their
     * JSON here.
     */
    private static void error(JsCallback callback, int code) {
        callback.onResult(ErrorCodeManager.getInstance().getErrorMessage(code));
    }

    /**
     * Passes an uploader's own code and message through. No "result" key is added.
     */
    private static void fail(JsCallback callback, int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (Exception e) {
            Logger.e("fail e = " + e.getMessage());
        }
        callback.onResult(json.toString());
    }

    /**
     * A missing message, "data" object or key yields an empty string, so callers test with
     * TextUtils.isEmpty. For example, {"data":{"url":"a"}} with key "url" gives "a".
     */
    private static String dataString(BaseInfo info, String key) {
        JSONObject json = info.getJsonObject();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data == null ? "" : data.optString(key);
    }

    private Context context() {
        return bridge.bridgeContext.getContext();
    }

    /**
     * Prefers the dialog's activity and falls back to the bridge context only when that is an
     * Activity. Null means none is reachable, and callers then answer -1 or -2.
     */
    private Activity activity() {
        if (bridge.activityDialog != null && bridge.activityDialog.getActivity() != null) {
            return bridge.activityDialog.getActivity();
        }
        return context() instanceof Activity ? (Activity) context() : null;
    }

    private SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only file-chooser results with a browser present are routed; every other request code is
     * ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityDialog dialog = bridge.activityDialog;
        if (requestCode == Browser.REQUEST_FILE_CHOOSER && dialog != null && dialog.getBrowser() != null) {
            dialog.getBrowser().onFileChosen(resultCode, data);
        }
    }

    /**
     * The TreeMap copy sorts the keys and leaves the page's own params map untouched by the keys
     * added below.
     */
    public void ajaxRequest(String signKey, final AjaxInfo ajaxInfo, Map<String, String> headers, String channelId,
                            String mediaId, final JsCallback callback) {
        Map<String, String> params = new TreeMap<>(ajaxInfo.getParams());
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        if (!TextUtils.isEmpty(mediaId)) {
            params.put("mediaId", mediaId);
        }
        // With a null signKey no t or sign is added. Otherwise t is put before signing, so it is
        // among the signed params, and sign is added after its own computation.
        if (signKey != null) {
            params.put("t", String.valueOf(System.currentTimeMillis()));
            params.put("sign", RequestManager.sign(params, signKey));
        }
        // Any method other than GET, including null, is sent as POST.
        HttpEngine.Method method = "GET".equalsIgnoreCase(ajaxInfo.getMethod())
                ? HttpEngine.Method.GET : HttpEngine.Method.POST;
        new HttpEngine(ajaxInfo.getUrl(), method).setParams(params).setHeaders(headers)
                .request(new HttpCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        // The raw response body reaches the page without the ok envelope.
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.e("ajax " + ajaxInfo.getUrl() + " e = " + throwable.getMessage());
                        error(callback, -3);
                    }
                });
    }

    public void close() {
        if (bridge.activityDialog != null) {
            bridge.activityDialog.close();
        }
    }

    /**
     * Opens data.url outside the page, through the dialog when there is one, else with a VIEW
     * intent. NEW_TASK is set because the given context need not be an Activity. A missing url
     * answers -2 and a failed start answers -1.
     */
    public void openSafari(Context context, BaseInfo baseInfo, JsCallback callback) {
        String url = dataString(baseInfo, "url");
        if (TextUtils.isEmpty(url)) {
            error(callback, -2);
        } else if (bridge.activityDialog != null) {
            bridge.activityDialog.openExternalUrl(url);
            ok(callback, null);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ok(callback, null);
            } catch (Exception e) {
                error(callback, -1);
            }
        }
    }

    /**
     * Hands the whole message to the game; its answer goes back to the page.
     */
    private void forward(BaseInfo info, final JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        if (listener == null) {
            error(callback, -4);
            return;
        }
        // The whole message, not just its data, goes to the game; the game's result string is
        // relayed unchanged.
        listener.onJsAction(String.valueOf(info.getJsonObject()), new ResultCallBack() {
            @Override
            public void onResult(String result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * share, getUserInfo and handleCustom all forward the full message to the game listener.
     */
    public void share(ShareInfo info, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        forward(info, callback, listener);
    }

    public void getUserInfo(BaseInfo info, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        forward(info, callback, listener);
    }

    public void handleCustom(CustomInfo info, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        forward(info, callback, listener);
    }

    /**
     * Runs the picker once the photos may be read; an answer of -6 otherwise.
     */
    private void pick(final MediaPicker picker, final JsCallback callback, final MediaPicker.OnSelectorListener listener) {
        final Activity activity = activity();
        if (activity == null) {
            error(callback, -1);
            return;
        }
        // Uses PermissionManager's default request. The picker starts only when at least one
        // permission passed; otherwise the listener never runs and the page gets -6.
        PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                if (passed != null && !passed.isEmpty()) {
                    picker.addSelectorListener(listener).start(activity);
                } else {
                    error(callback, -6);
                }
            }
        });
    }

    /**
     * Picks images and uploads them all with uploadMultiImages. The page gets the returned urls as
     * a JSON array, or the uploader's code and message through fail. Nothing is answered until the
     * upload ends.
     */
    public void uploadImage(final Context context, BaseInfo baseInfo, final JsCallback callback) {
        pick(new ImagePickerBean(baseInfo).toImagePicker().setMediaType(MediaType.IMAGE), callback,
                new MediaPicker.OnSelectorListener() {
                    @Override
                    public void onResult(List<MediasInfo> list) {
                        CosTransferManager.getInstance().uploadMultiImages(context, list, new ICosSelectImgUploadParamCallback() {
                            @Override
                            public void onSuccess(String[] urls, String[] jsonInfos) {
                                ok(callback, new JSONArray(Arrays.asList(urls)));
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                fail(callback, code, msg);
                            }
                        });
                    }
                });
    }

    /**
     * Picks images without uploading and answers their local paths. An empty or null selection
     * answers -5.
     */
    public void pickImage(Context context, BaseInfo baseInfo, final JsCallback callback) {
        pick(new ImagePickerBean(baseInfo).toImagePicker().setMediaType(MediaType.IMAGE), callback,
                new MediaPicker.OnSelectorListener() {
                    @Override
                    public void onResult(List<MediasInfo> list) {
                        if (list == null || list.isEmpty()) {
                            error(callback, -5);
                            return;
                        }
                        JSONArray files = new JSONArray();
                        for (MediasInfo info : list) {
                            // The cropped path wins when present. For example, cropPath "" and
                            // path "/a.jpg" give "/a.jpg".
                            files.put(TextUtils.isEmpty(info.getCropPath()) ? info.getPath() : info.getCropPath());
                        }
                        ok(callback, files);
                    }
                });
    }

    /**
     * Picks, uploads to COS, then tells the page with a finishUploadingFiles or
     * cancelUploadingFiles message; the call itself is answered when the picker opens.
     */
    public void openImagePicker(final ImagePickerBean bean, final JsCallback callback) {
        // showMediaType 2 picks videos, 3 picks any media, and every other value picks images.
        MediaType type = bean.getShowMediaType() == 2 ? MediaType.VIDEO
                : bean.getShowMediaType() == 3 ? MediaType.ALL : MediaType.IMAGE;
        pick(bean.toImagePicker().setMediaType(type), callback, new MediaPicker.OnSelectorListener() {
            @Override
            public void onResult(final List<MediasInfo> list) {
                if (list == null || list.isEmpty()) {
                    toPage(JsActionResult.cancelUploadingFiles());
                    return;
                }
                // Only the first item chooses the branch. A video or an avatar uploads just that
                // item; otherwise the whole list is uploaded as images.
                final MediasInfo first = list.get(0);
                if (bean.isVideo(first)) {
                    CosTransferManager.getInstance().uploadVideoWithDefaults(context(), first.getPath(), new ICosUploadVideoParamCallback() {
                        @Override
                        public void onSuccess(String id, String coverUrl, String videoUrl, String jsonInfo) {
                            first.setMediaResult(new MediaResult(first.getWidth(), first.getHeight(), videoUrl, coverUrl));
                            toPage(JsActionResult.createVideoResult(first));
                        }

                        @Override
                        public void onFail(String id, int code, String msg) {
                            toPage(JsActionResult.createFailFinishResult(code, msg));
                        }
                    });
                } else if (bean.isAvatar()) {
                    CosUploadBean upload = new CosUploadBean();
                    upload.businessType = "headPicture";
                    // uuid is the current time in milliseconds as text; the cropped path is
                    // preferred as for pickImage.
                    upload.uuid = String.valueOf(System.currentTimeMillis());
                    upload.filePath = TextUtils.isEmpty(first.getCropPath()) ? first.getPath() : first.getCropPath();
                    CosTransferManager.getInstance().uploadBeanWithParams(context(), "", upload, new ICosUploadParamCallback() {
                        @Override
                        public void onSuccess(String id, String url, String jsonInfo) {
                            first.setMediaResult(new MediaResult(first.getWidth(), first.getHeight(), url, null));
                            toPage(JsActionResult.createAvatarResult(first));
                        }

                        @Override
                        public void onFail(String id, int code, String msg) {
                            toPage(JsActionResult.createFailFinishResult(code, msg));
                        }
                    });
                } else {
                    CosTransferManager.getInstance().uploadMultiImages(context(), list, new ICosSelectImgUploadParamCallback() {
                        @Override
                        public void onSuccess(String[] urls, String[] jsonInfos) {
                            // Pairs each selected item with urls[i] by position, so urls must hold
                            // at least list.size() entries in the list's order.
                            for (int i = 0; i < list.size(); i++) {
                                MediasInfo info = list.get(i);
                                info.setMediaResult(new MediaResult(info.getWidth(), info.getHeight(), urls[i], null));
                            }
                            toPage(JsActionResult.createImagesResult(list));
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            toPage(JsActionResult.createFailFinishResult(code, msg));
                        }
                    });
                }
            }
        });
        // Answered right after pick has been started, not after picking. Selections and upload
        // outcomes reach the page only as toPage messages.
        ok(callback, null);
    }

    /**
     * Serializes the result and pushes it to this bridge's WebView through WebViewBridgeManager,
     * apart from any callbackId.
     */
    private void toPage(Object jsAction) {
        WebViewBridgeManager.getInstance().nativeToJsWithWebView(JsonUtils.toJson(jsAction), bridge.webView);
    }

    /**
     * Answers the serialized login data directly, without the ok envelope.
     */
    public void getLoginData(JsCallback callback) {
        callback.onResult(JsonUtils.toJson(JsActionResult.createGetLoginDataResult(new AppGameInfo(context()))));
    }

    /**
     * Level "e" logs as an error and anything else, null included, as debug. Every message also
     * goes to the in-app console.
     */
    public void log(LogInfo info) {
        if ("e".equals(info.getLevel())) {
            Logger.e("wp_log_console", info.getMsg());
        } else {
            Logger.d("wp_log_console", info.getMsg());
        }
        ConsoleManager.getInstance().addLog(info.getMsg());
    }

    public void showConsole(BridgeContext bridgeContext) {
        ConsoleManager.getInstance().show(activity());
    }

    /**
     * The page's own key/value store: set, get, remove, clear.
     */
    public void database(DatabaseInfo info, JsCallback callback, BridgeContext bridgeContext) {
        // Every page uses this one preferences file, so keys are shared across pages and "clear"
        // wipes them all.
        SharedPreferences prefs = prefs("wp_act_web_database");
        String action = info.getAction();
        if ("set".equals(action)) {
            prefs.edit().putString(info.getKey(), info.getValue()).apply();
            ok(callback, null);
        } else if ("get".equals(action)) {
            // A missing key reads as an empty string, not null.
            ok(callback, prefs.getString(info.getKey(), ""));
        } else if ("remove".equals(action)) {
            prefs.edit().remove(info.getKey()).apply();
            ok(callback, null);
        } else if ("clear".equals(action)) {
            prefs.edit().clear().apply();
            ok(callback, null);
        } else {
            // An unknown or null action answers -2.
            error(callback, -2);
        }
    }

    /**
     * Expires every cookie the page's url holds.
     */
    public void clearCookie(BaseInfo baseInfo, JsCallback callback, BridgeContext bridgeContext, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null url or no cookies skips the clearing but still flushes and answers success.
        String cookies = url == null ? null : cookieManager.getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // Each "name=value" pair is cut to its name and set again, empty and expired, so
                // the store drops it. For example, "sid=42; lang=en" sets "sid=" and "lang=" with
                // the past date.
                String name = cookie.split("=")[0].trim();
                cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        // Persists the expired cookies to storage right away.
        cookieManager.flush();
        ok(callback, null);
    }

    /**
     * Collects app, system and page details into one object. If a put throws, the keys after it
     * are skipped and the partial object is still answered.
     */
    public void getDeviceInfo(JsCallback callback, BridgeContext bridgeContext, String url, String channelId,
                              String mediaId) {
        Context context = bridgeContext.getContext();
        JSONObject result = new JSONObject();
        try {
            result.put("appVersion", AppInfoUtils.getAppVersion(context));
            result.put("packageName", AppInfoUtils.getPackageName(context));
            result.put("osVersion", AppInfoUtils.getOsVersion());
            result.put("os", 2);
            result.put("brand", Build.BRAND);
            result.put("model", Build.MODEL);
            result.put("sdkVersion", "1.12.4");
            result.put("url", url);
            result.put("channelId", channelId);
            result.put("mediaId", mediaId);
            // The key WebCacheManager holds for this bridge's WebView.
            result.put("webViewId", WebCacheManager.getInstance().getKey(bridge.webView));
        } catch (Exception e) {
            Logger.e("getDeviceInfo e = " + e.getMessage());
        }
        ok(callback, result);
    }

    /**
     * Keeps what the page asks of its next showing ({offScreenLoad, timeout, cutOutAdapt,
     * newActivity}), under the page's url.
     */
    public void notifyNextShow(Context context, NotifyNextShowInfo info) {
        // Keyed by the config's url rather than the WebView's current one; without a config the
        // key is "null". The value is stored as raw text and parsed only by applyNextShow.
        String url = bridge.activityConfig == null ? null : bridge.activityConfig.mUrl;
        context.getSharedPreferences(NEXT_SHOW, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(url), info.getNext()).apply();
    }

    /**
     * Gives a dialog, once, what its page asked of this showing.
     */
    public static void applyNextShow(ActivityDialog dialog, Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(NEXT_SHOW, Context.MODE_PRIVATE);
        String next = prefs.getString(String.valueOf(url), null);
        if (next == null) {
            return;
        }
        // Removed before parsing, so settings apply to one showing only, and text that fails to
        // parse is dropped as well.
        prefs.edit().remove(String.valueOf(url)).apply();
        try {
            JSONObject json = new JSONObject(next);
            // Missing flags read as false and a missing timeout as 5.
            dialog.setOffScreenLoad(json.optBoolean("offScreenLoad"), json.optLong("timeout", 5));
            dialog.setCutOutAdapt(json.optBoolean("cutOutAdapt"));
            dialog.setNewActivity(json.optBoolean("newActivity"));
        } catch (Exception e) {
            Logger.e("applyNextShow e = " + e.getMessage());
        }
    }

    /**
     * Needs an activity, else -1. Only "record" asks for recording; any other value, null
     * included, uses the default request. Success needs at least one passed permission, else -6.
     */
    public void requestPermission(RequestPermissionInfo info, final JsCallback callback) {
        Activity activity = activity();
        if (activity == null) {
            error(callback, -1);
            return;
        }
        PermissionUtil.PermissionCallback answer = new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                if (passed != null && !passed.isEmpty()) {
                    ok(callback, null);
                } else {
                    error(callback, -6);
                }
            }
        };
        if ("record".equals(info.getPermission())) {
            PermissionManager.getInstance().requestRecordPermission(activity, answer);
        } else {
            PermissionManager.getInstance().requestPermission(activity, answer);
        }
    }

    /**
     * The page is drawn: as a finished load, the dialog gets its configured size.
     */
    public void renderPageComplete(RenderPageCompleteInfo info, ActivityDialog dialog) {
        // A load listener takes precedence. Only without one does the dialog resize to its
        // config's width and height.
        if (bridge.onLoadListener != null) {
            bridge.onLoadListener.onLoadFinish(bridge.webView == null ? null : bridge.webView.getUrl());
        } else if (dialog != null && dialog.getConfig() != null) {
            dialog.setSize(dialog.getConfig().mWidth, dialog.getConfig().mHeight);
        }
    }

    /**
     * Mirrors renderPageComplete: the listener hears a timeout, otherwise the dialog closes.
     */
    public void renderPageTimeout(RenderPageTimeoutInfo info, ActivityDialog dialog) {
        if (bridge.onLoadListener != null) {
            bridge.onLoadListener.onLoadTimeOut(bridge.webView == null ? null : bridge.webView.getUrl());
        } else if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * The engine can make a player when its classes are present.
     */
    public void canPlayVideo(JsCallback callback) {
        JSONObject result = new JSONObject();
        try {
            // Any Throwable from loading the player class counts as not playable, linkage errors
            // included, not just ClassNotFoundException.
            Class.forName("com.tencent.rtmp.TXVodPlayer");
            result.put("canPlay", true);
        } catch (Throwable e) {
            try {
                result.put("canPlay", false);
            } catch (Exception ignored) {
            }
        }
        ok(callback, result);
    }

    /**
     * Same class check as canPlayVideo.
     */
    public void canPlayVod(JsCallback callback) {
        canPlayVideo(callback);
    }

    /**
     * Needs a dialog with a browser and a non-empty url, else -2. The player is created in that
     * browser and its id is answered as playerId. If creation throws, the answer is still success
     * with an empty object.
     */
    public void createVideoPlayer(VideoConfig info, JsCallback callback) {
        ActivityDialog dialog = bridge.activityDialog;
        if (dialog == null || dialog.getBrowser() == null || TextUtils.isEmpty(info.url)) {
            error(callback, -2);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("playerId", VideoPlayerManager.getInstance().createPlayer(dialog.getBrowser(), info));
        } catch (Exception e) {
            Logger.e("createVideoPlayer e = " + e.getMessage());
        }
        ok(callback, result);
    }

    /**
     * Answers success at once, whatever the player manager does with the command.
     */
    public void controlVideoPlayer(JsCommand info, JsCallback callback) {
        VideoPlayerManager.getInstance().handleCommand(info);
        ok(callback, null);
    }

    /**
     * rotateByPage decides whether the rotation is taken. If it is, orientation changes are
     * disabled while the page holds the lock; for example, lock true gives
     * setOrientationEnabled(false).
     */
    public void screenRotate(ScreenRotateInfo info, JsCallback callback) {
        ActivityDialog dialog = bridge.activityDialog;
        if (dialog == null) {
            error(callback, -1);
        } else if (dialog.rotateByPage(info.getRotation(), info.isLock())) {
            dialog.setOrientationEnabled(!info.isLock());
            ok(callback, null);
        } else {
            error(callback, -2);
        }
    }

    /**
     * Opens data.url in a separate SDK web view. A missing url and a missing activity both answer
     * -2.
     */
    public void openNativeWebview(BaseInfo baseInfo, JsCallback callback) {
        String url = dataString(baseInfo, "url");
        Activity activity = activity();
        if (TextUtils.isEmpty(url) || activity == null) {
            error(callback, -2);
            return;
        }
        ActivitySDK.getInstance().showWebViewWithUrl(activity, url);
        ok(callback, null);
    }

    /**
     * Saves the image of data.url (http(s) or a data: url) in the gallery, off the main thread.
     */
    public void savePhoto(BaseInfo baseInfo, final JsCallback callback) {
        final String url = dataString(baseInfo, "url");
        // The application context is taken so the background task holds no page or activity
        // context.
        final Context context = context().getApplicationContext();
        if (TextUtils.isEmpty(url)) {
            error(callback, -2);
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes;
                    if (url.startsWith("data:")) {
                        // Everything after the first comma is Base64-decoded, and the mime part is
                        // not read. For example, "data:image/png;base64,AAAA" decodes "AAAA".
                        bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                    } else {
                        InputStream in = new URL(url).openStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        // Copies the download in 8 KiB chunks until read reports the end, keeping
                        // the whole image in memory.
                        for (int n; (n = in.read(chunk)) > 0; ) {
                            buffer.write(chunk, 0, n);
                        }
                        in.close();
                        bytes = buffer.toByteArray();
                    }
                    ContentValues values = new ContentValues();
                    // The entry is always named and typed as PNG, whatever the bytes are, with the
                    // current milliseconds in its name.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "activity_" + System.currentTimeMillis() + ".png");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // Places the file under the shared Pictures directory.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    OutputStream out = context.getContentResolver().openOutputStream(uri);
                    out.write(bytes);
                    out.close();
                    // Answers the new gallery entry's content uri from the background thread.
                    ok(callback, uri.toString());
                } catch (Exception e) {
                    Logger.e("savePhoto e = " + e.getMessage());
                    // Any failure while downloading, decoding or writing answers -3.
                    error(callback, -3);
                }
            }
        });
    }

    /**
     * Answers the WebView's picture as a PNG data url.
     */
    public void screenShots(ScreenShotsInfo info, JsCallback callback) {
        WebView webView = bridge.webView;
        if (webView == null) {
            error(callback, -1);
            return;
        }
        // Sizes are at least 1 because createBitmap rejects a zero width or height, as for a view
        // not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()),
                Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Freed once compressed, since only the PNG bytes are needed.
        bitmap.recycle();
        // NO_WRAP keeps the Base64 on one line so the data url has no line breaks.
        ok(callback, "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Moves and sizes the hosting dialog, in the config's units.
     */
    public void updateWebViewProperty(WebViewPropertyInfo info, JsCallback callback) {
        ActivityDialog dialog = bridge.activityDialog;
        // A zero or negative width or height answers -2; x and y are not checked.
        if (dialog == null || info.width <= 0 || info.height <= 0) {
            error(callback, -2);
            return;
        }
        dialog.setPosition(info.x, info.y);
        dialog.setSize(info.width, info.height);
        // The browser's web size follows the new dialog size when a browser exists.
        if (dialog.getBrowser() != null) {
            dialog.getBrowser().setWebSize(info.width, info.height);
        }
        ok(callback, null);
    }

    /**
     * Releases the player bound to this dialog. Without a dialog the answer is -1.
     */
    public void closeVodPlayer(BaseInfo baseInfo, JsCallback callback) {
        if (bridge.activityDialog == null) {
            error(callback, -1);
            return;
        }
        VodPlayerManager.getInstance().release(bridge.activityDialog);
        ok(callback, null);
    }

    /**
     * An empty item list answers -2. Otherwise VodPlayerManager receives the callback and answers
     * the page itself.
     */
    public void createVodPlayer(CreateVodPlayerInfo info, JsCallback callback) {
        if (bridge.activityDialog == null || info.getVodInfo().items.isEmpty()) {
            error(callback, -2);
            return;
        }
        VodPlayerManager.getInstance().openPlayer(bridge.activityDialog, info.getVodInfo(), callback);
    }
}
