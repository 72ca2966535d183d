/*
 * Routes messages from activity pages to native handlers. Each JSON string is parsed into a typed
 * info object, matched by its function name along an if-else chain, cast to the subtype that name
 * implies, and passed with the page's callback to the inherited action handler, often with
 * listeners, ids or the url from the activity config. Custom messages get a second dispatch on
 * their type string, and names that match nothing get a generic error reply. Any exception during
 * dispatch is logged and swallowed in handleJsMessage, so a malformed message never throws out of
 * the bridge.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CreateVodPlayerInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.InfoParser;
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
import com.tortatix.activity.moment.jsaction.bean.ImagePickerBean;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.webview.BridgeContext;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理活动页面用到的消息
 */
final class ActionWebViewBridge extends BaseWebViewBridge {

    public ActionWebViewBridge(BridgeContext bridgeContext) {
        super(bridgeContext);
    }

    /**
     * Returns true at the first name equal to the parsed function name; a null function name or an
     * empty name list gives false, since equals(null) is false.
     */
    private boolean isFuncName(BaseInfo baseInfo, String... names) {
        boolean isFuncName = false;
        for (String name : names) {
            isFuncName = name.equals(baseInfo.getFuncname());
            if (isFuncName) {
                break;
            }
        }
        return isFuncName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged; this bridge keeps no request state of its own.
        actionHandler.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param jsString json数据
     * @param callback 回调函数
     */
    @Override
    protected void handleJsMessage(String jsString, JsCallback callback) {
        Logger.d("ActWebViewBridge handle json: " + jsString);
        try {
            // Catching here also covers a ClassCastException when the parser returns a type that
            // doesn't fit the cast for its function name.
            dispatchJsMessage(jsString, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("ActWebViewBridge handle e: " + e.getMessage());
        }
    }

    @Override
    protected String getBridgeName() {
        return "sdkweb";
    }

    private void dispatchJsMessage(String jsString, JsCallback callback) {
        Logger.d("wp_log_console", "JsToNative --> " + jsString);
        Logger.d("ActWebViewBridge this : " + this);
        BaseInfo baseInfo = InfoParser.parse(jsString);
        Logger.d(baseInfo.toString() + "-" + baseInfo.getFuncname());
        // Every function name in this chain appears once, so for each message exactly one branch,
        // or the final error reply, runs.
        if (isFuncName(baseInfo, "ajax")) {
            try {
                AjaxInfo ajaxInfo = (AjaxInfo) baseInfo;
                String signKey = null;
                // The sign key is looked up by the name the request carries; with no config or no
                // signature map it stays null and is passed on as null.
                if (activityConfig != null && activityConfig.mSignatureInfo != null) {
                    signKey = activityConfig.mSignatureInfo.get(ajaxInfo.getSignatureKey());
                }
                // Header info, channel and media ids go with the request; any exception in this
                // branch is logged here instead of reaching the outer handler.
                actionHandler.ajaxRequest(signKey, ajaxInfo, activityConfig.mHeaderInfo, activityConfig.mChannelId, activityConfig.mMediaId, callback);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        } else if (isFuncName(baseInfo, "close")) {
            // close, like log, showConsole, notifyNextShow and the two render signals, gets no
            // callback, so the page receives no reply for these.
            actionHandler.close();
        } else if (isFuncName(baseInfo, "safariOpen")) {
            actionHandler.openSafari(bridgeContext.getContext(), baseInfo, callback);
        } else if (isFuncName(baseInfo, "share")) {
            // share, getUserMes and the generic custom handler also receive the host's JS action
            // listener from the config.
            actionHandler.share((ShareInfo) baseInfo, callback, activityConfig.mOnJsActionListener);
        } else if (isFuncName(baseInfo, "getUserMes")) {
            actionHandler.getUserInfo(baseInfo, callback, activityConfig.mOnJsActionListener);
        } else if (isFuncName(baseInfo, "uploadImg") || isFuncName(baseInfo, "uploadImgPicker")) {
            actionHandler.uploadImage(bridgeContext.getContext(), baseInfo, callback);
        } else if (isFuncName(baseInfo, "imgPicker")) {
            actionHandler.pickImage(bridgeContext.getContext(), baseInfo, callback);
        } else if (isFuncName(baseInfo, "custom")) {
            // Survey finished
            if (activityConfig.mOnSurveyFinishListener != null) {
                // The survey path runs only when a listener is set and the type is
                // finished-surveys; otherwise, even for that type, the message falls through to
                // the general custom handling below.
                CustomInfo customInfo = (CustomInfo) baseInfo;
                String type = customInfo.getmType();
                if ("finished-surveys".equals(type)) {
                    Logger.d("wp_log_console", "Survey data is: " + customInfo.toString());
                    JSONObject jsonObject = customInfo.getData();
                    if (jsonObject != null) {
                        try {
                            // getString throws if survey_id or answerId is missing, so the
                            // listener is skipped for incomplete data; in every case this path
                            // returns without replying through the callback.
                            activityConfig.mOnSurveyFinishListener.onSurveyFinish(jsonObject.getString("survey_id"), jsonObject.getString("answerId"));
                            Logger.d("mOnSurveyFinishListener " + jsonObject.getString("survey_id") + " " + jsonObject.getString("answerId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.e("wp_log_console", "Survey data is null!");
                    }
                    return;
                }
            }

            CustomInfo customInfo = (CustomInfo) baseInfo;
            if (TextUtils.equals("openImagePicker", customInfo.getmType())) {
                // Missing data is replaced by {} so fromJson still receives valid JSON and the
                // picker bean is built.
                ImagePickerBean imagePickerBean = JsonUtils.fromJson(customInfo.getData() == null ? "{}" : customInfo.getData().toString(),
                    ImagePickerBean.class);
                actionHandler.openImagePicker(imagePickerBean, callback);
            } else if (TextUtils.equals(customInfo.getmType(), "getLoginData")) {
                actionHandler.getLoginData(callback);
            } else {
                // Any other custom type goes to the generic handler together with the host's JS
                // action listener.
                actionHandler.handleCustom(customInfo, callback, activityConfig.mOnJsActionListener);
            }
        } else if (isFuncName(baseInfo, "log")) {
            actionHandler.log((LogInfo) baseInfo);
        } else if (isFuncName(baseInfo, "showConsole")) {
            actionHandler.showConsole(bridgeContext);
        } else if (isFuncName(baseInfo, "database")) {
            DatabaseInfo databaseInfo = (DatabaseInfo) baseInfo;
            actionHandler.database(databaseInfo, callback, bridgeContext);
        } else if (isFuncName(baseInfo, "clearCookie")) {
            actionHandler.clearCookie(baseInfo, callback, bridgeContext, activityConfig.mUrl);
        } else if (isFuncName(baseInfo, "getDeviceInfo")) {
            // The page url and the config's channel and media ids are passed along with the bridge
            // context.
            actionHandler.getDeviceInfo(callback,
                bridgeContext,
                activityConfig.mUrl,
                activityConfig.mChannelId,
                activityConfig.mMediaId);
        } else if (isFuncName(baseInfo, "notifyNextShow")) {
            NotifyNextShowInfo notifyNextShowInfo = (NotifyNextShowInfo) baseInfo;
            actionHandler.notifyNextShow(bridgeContext.getContext(), notifyNextShowInfo);
        } else if (isFuncName(baseInfo, "requestPermission")) {
            RequestPermissionInfo requestPermissionInfo = (RequestPermissionInfo) baseInfo;
            actionHandler.requestPermission(requestPermissionInfo, callback);
        } else if (isFuncName(baseInfo, "renderPageComplete")) {
            RenderPageCompleteInfo renderPageCompleteInfo = (RenderPageCompleteInfo) baseInfo;
            // Both render signals act on the activity dialog this bridge was created with.
            actionHandler.renderPageComplete(renderPageCompleteInfo, activityDialog);
        } else if (isFuncName(baseInfo, "renderPageTimeout")) {
            RenderPageTimeoutInfo renderPageTimeoutInfo = (RenderPageTimeoutInfo) baseInfo;
            actionHandler.renderPageTimeout(renderPageTimeoutInfo, activityDialog);
        } else if (isFuncName(baseInfo, "canPlayVideo")) {
            actionHandler.canPlayVideo(callback);
        } else if (isFuncName(baseInfo, "canPlayVod")) {
            actionHandler.canPlayVod(callback);
        } else if (isFuncName(baseInfo, "createVideoPlayer")) {
            VideoConfig videoConfig = (VideoConfig) baseInfo;
            actionHandler.createVideoPlayer(videoConfig, callback);
        } else if (isFuncName(baseInfo, "controlVideoPlayer")) {
            JsCommand jsCommand =
                (JsCommand) baseInfo;
            actionHandler.controlVideoPlayer(jsCommand, callback);
        } else if (isFuncName(baseInfo, "screenRotate")) {
            ScreenRotateInfo screenRotateInfo =
                (ScreenRotateInfo) baseInfo;
            actionHandler.screenRotate(screenRotateInfo, callback);
        } else if (isFuncName(baseInfo, "openNativeWebview")) {
            actionHandler.openNativeWebview(baseInfo, callback);
        } else if (isFuncName(baseInfo, "savePhoto")) {
            actionHandler.savePhoto(baseInfo, callback);
        } else if (isFuncName(baseInfo, "screenShots")) {
            ScreenShotsInfo screenShotsInfo = (ScreenShotsInfo) baseInfo;
            actionHandler.screenShots(screenShotsInfo, callback);
        } else if (isFuncName(baseInfo, "updateWebViewProperty")) {
            WebViewPropertyInfo webViewPropertyInfo =
                (WebViewPropertyInfo) baseInfo;
            actionHandler.updateWebViewProperty(webViewPropertyInfo, callback);
        } else if (isFuncName(baseInfo, "closeVodPlayer")) {
            actionHandler.closeVodPlayer(baseInfo, callback);
        } else if (isFuncName(baseInfo, "createVodPlayer")) {
            CreateVodPlayerInfo createVodPlayerInfo = (CreateVodPlayerInfo) baseInfo;
            actionHandler.createVodPlayer(createVodPlayerInfo, callback);
        } else {
            // Unknown function names are answered with the message for error code -1, so the page
            // still hears back on an unrecognized call.
            callback.onResponse(ErrorCodeManager.getInstance().getErrorMessage(-1));
        }
    }
}
