/*
 * Contract for the five video requests a live web page can make: check playback support, create
 * and control a player, reshape its WebView and set the player's background, each answered through
 * the JsCallback.
 */
package com.tortatix.activity.video.live;

import android.content.Context;

import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.PlayerBackgroundInfo;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.models.WebViewPropertyInfo;
import com.tortatix.jsbridge.JsCallback;

/**
 * The live page's actions that ActivityWebUtil hands on; each answers once through the callback.
 */
public interface LiveAction {

    void canPlayVideo(JsCallback callback);

    void createVideoPlayer(Context context, VideoConfig config, JsCallback callback);

    void controlVideoPlayer(JsCommand command, JsCallback callback);

    void updateWebViewProperty(WebViewPropertyInfo info, JsCallback callback);

    void setPlayerBackground(PlayerBackgroundInfo info, JsCallback callback);
}
