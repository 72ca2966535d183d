/*
 * Carries out the live page's video requests through the player singleton and LiveContext,
 * answering with a JSON string: code 0 on success, -1 when no matching player or live view exists,
 * and one result key.
 */
package com.tortatix.activity.video.live;

import android.content.Context;

import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.PlayerBackgroundInfo;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.models.WebViewPropertyInfo;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the live page with {"code", "message", "result"}, as ActivityWebUtil does.
 */
public class LiveActionImpl implements LiveAction {

    /**
     * Builds {code, message, result:{key: value}}; a JSONException is only printed, so the
     * callback still receives whatever was put before it.
     */
    private static void reply(JsCallback callback, int code, String message, String key, Object value) {
        JSONObject callBackObj = new JSONObject();
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put(key, value);
            callBackObj.put("code", code);
            callBackObj.put("message", message);
            callBackObj.put("result", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(callBackObj.toString());
    }

    @Override
    public void canPlayVideo(JsCallback callback) {
        // Answers true without any check of the device.
        reply(callback, 0, "success", "canPlay", true);
    }

    @Override
    public void createVideoPlayer(Context context, VideoConfig config, JsCallback callback) {
        // The new id is sent even when no live view is open to hold the player.
        String playerId = LivePlayerController.getInstance().createPlayer(context, config);
        reply(callback, 0, "success", "playerId", playerId);
    }

    @Override
    public void controlVideoPlayer(JsCommand command, JsCallback callback) {
        if (LivePlayerController.getInstance().handleCommand(command)) {
            reply(callback, 0, "success", "playerId", command.playerId);
        } else {
            // -1 when there is no player or the id is not the current one.
            reply(callback, -1, "no player " + command.playerId, "playerId", command.playerId);
        }
    }

    @Override
    public void updateWebViewProperty(WebViewPropertyInfo info, JsCallback callback) {
        if (LiveContext.update(info)) {
            // Sends the zoom in force; when no view is open this is the last value, 100 after a
            // close.
            reply(callback, 0, "success", "scalePercent", LiveContext.scalePercent);
        } else {
            reply(callback, -1, "no live view", "scalePercent", LiveContext.scalePercent);
        }
    }

    @Override
    public void setPlayerBackground(PlayerBackgroundInfo info, JsCallback callback) {
        if (LivePlayerController.getInstance().setBackground(info.playerId, info.color)) {
            reply(callback, 0, "success", "playerId", info.playerId);
        } else {
            // One failure code covers both an unknown player and color text that Color.parseColor
            // rejects.
            reply(callback, -1, "no player " + info.playerId + " or bad color " + info.color, "playerId", info.playerId);
        }
    }
}
