/*
 * Receives JS bridge actions from the activity H5 page and handles the live-video ones natively.
 * init remembers the listener already on the ActivityConfig and installs its own, which hands
 * every action string to doAction. doAction parses the string with InfoParser, switches on the
 * function name, and then calls LiveAction, answers directly, or forwards to the remembered
 * listener. Replies go back through the caller's ResultCallBack as JSON strings with code, message
 * and result. The "close" action shuts LiveContext and puts the remembered listener back, so init
 * has to run before actions arrive and again to resume routing after a close.
 */
package com.tortatix.activity.video.live;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.ClosePlayerInfo;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.PlayerBackgroundInfo;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.models.WebViewPropertyInfo;
import com.tortatix.activity.utils.Logger;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动H5的JS方法入口
 *
 */
public class ActivityWebUtil {

    /**
     * Log tag, used only by the listener that init installs.
     */
    private static final String TAG = "LiveShowView";

    /**
     * Config whose mOnJsActionListener slot init takes over and resetListener gives back; it stays
     * null until init gets a non-null config.
     */
    ActivityConfig activityConfig;

    private LiveAction liveAction;
    /**
     * Listener that was on the config before init replaced it; doAction forwards unknown function
     * names to it, and resetListener puts it back.
     */
    private ActivitySDK.OnJsActionListener onJsActionListener;

    private ActivityWebUtil() {
    }

    /**
     * Each case casts baseInfo to the type its function name needs, so it relies on InfoParser
     * returning that subtype for that name; a mismatch throws ClassCastException. An empty
     * function name ends the call without invoking callBack.
     */
    private void doAction(final String action, final ResultCallBack callBack) {
        BaseInfo baseInfo = InfoParser.parse(action);
        String funcname = baseInfo.getFuncname();
        if (TextUtils.isEmpty(funcname)) {
            return;
        }
        if (liveAction == null) {
            liveAction = new LiveActionImpl();
        }

        switch (funcname) {
            case "canPlayVideo":
                liveAction.canPlayVideo(new JsCallback() {
                    @Override
                    public void onResult(String res) {
                        callBack.onResult(res);
                    }
                });
                break;

            case "createVideoPlayer":
                VideoConfig config = (VideoConfig) baseInfo;

                Context context = LiveContext.getContext();
                // Without a Context no player view can be built, so the page gets code -1 with
                // canPlay false and createVideoPlayer is not called.
                if (context == null) {
                    JSONObject callBackObj = new JSONObject();
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("canPlay", false);
                        callBackObj.put("code", -1);
                        callBackObj.put("message", "构建View的Context 为空，没有打开直播的Webview");
                        callBackObj.put("result", resultObj);

                        callBack.onResult(callBackObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }
                
                liveAction.createVideoPlayer(context, config, new JsCallback() {
                    @Override
                    public void onResult(String res) {
                        callBack.onResult(res);
                    }
                });
                break;

            case "controlVideoPlayer":
                JsCommand command = (JsCommand) baseInfo;
                liveAction.controlVideoPlayer(command, new JsCallback() {
                    @Override
                    public void onResult(String res) {
                        callBack.onResult(res);
                    }
                });
                break;
            case "updateWebViewProperty":
                WebViewPropertyInfo info = (WebViewPropertyInfo) baseInfo;
                liveAction.updateWebViewProperty(info, new JsCallback() {
                    @Override
                    public void onResult(String res) {
                        callBack.onResult(res);
                    }
                });
                break;
            case "getWebViewState":
                // Answered here at once from LiveContext.scalePercent with code 0, without going
                // through liveAction.
                JSONObject resultObj = new JSONObject();
                try {
                    JSONObject stateObj = new JSONObject();
                    stateObj.put("scalePercent", LiveContext.scalePercent);

                    resultObj.put("code", 0);
                    resultObj.put("message", "success");
                    resultObj.put("result", stateObj);

                    callBack.onResult(resultObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "closeVideoPlayer":
                // The singleton player is closed before the reply is built, whatever playerId was
                // sent; the reply only echoes that id and carries an empty result when closeInfo
                // is null.
                LivePlayerController.getInstance().closePlayer();
                
                ClosePlayerInfo closeInfo = (ClosePlayerInfo) baseInfo;
                JSONObject closeResultObj = new JSONObject();
                try {
                    JSONObject closeObj = new JSONObject();
                    if (closeInfo != null) {
                        closeObj.put("playerId", closeInfo.playerId);
                    }
                    
                    closeResultObj.put("code", 0);
                    closeResultObj.put("message", "success");
                    closeResultObj.put("result", closeObj);
                    
                    callBack.onResult(closeResultObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setPlayerBackground":
                PlayerBackgroundInfo backgroundInfo = (PlayerBackgroundInfo) baseInfo;
                
                liveAction.setPlayerBackground(backgroundInfo, new JsCallback() {
                    @Override
                    public void onResult(String res) {
                        callBack.onResult(res);
                    }
                });
                break;
            case "close":
                // No reply is sent for close. When a listener was saved, the config calls it again
                // after resetListener, so later actions stop reaching doAction until init runs
                // again.
                LiveContext.close();
                resetListener();
                
                break;
            default:
                // Passes the raw action string and the same callback on; with no saved listener
                // the callback is never invoked.
                if (onJsActionListener != null) {
                    onJsActionListener.onJsAction(action, callBack);
                }
                break;
        }
    }

    /**
     * The holder class loads on the first call, which creates the single instance lazily.
     */
    public static ActivityWebUtil getDefault() {
        return ActivityWebUtilHolder.instance;
    }

    private static class ActivityWebUtilHolder {
        static ActivityWebUtil instance = new ActivityWebUtil();
    }

    /**
     * A null config is ignored and any earlier setup stays. The old listener has to be read before
     * it is overwritten, or forwarding and resetListener would lose it.
     */
    public void init(ActivityConfig activityConfig) {
        if (activityConfig == null) {
            return;
        }
        this.activityConfig = activityConfig;
        liveAction = new LiveActionImpl();
        onJsActionListener = activityConfig.mOnJsActionListener;
        activityConfig.mOnJsActionListener = new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String action, ResultCallBack callBack) {
                doAction(action, callBack);
                Logger.d(TAG, "ActivityWebUtil onJsAction action=" + action);
            }
        };
    }
    
    /**
     * Restores only when both a config and a saved listener exist; the fields are kept, so a later
     * init on the same config reads this listener back.
     */
    public void resetListener() {
        if (activityConfig != null && onJsActionListener != null) {
            activityConfig.mOnJsActionListener = onJsActionListener;
        }
    }
}
