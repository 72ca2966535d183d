/*
 * Singleton holding at most one live stream player, which the live page creates through
 * LiveActionImpl and which sits at the bottom of LiveContext's overlay. The page addresses it by
 * the id createPlayer returns, and commands or background changes for any other id are refused.
 * LiveContext pauses, resumes and closes it along with the overlay, while a listener bound to each
 * player's id turns its callbacks into onVideoPlayerEvent messages sent into the live WebView over
 * the bridge.
 */
package com.tortatix.activity.video.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.utils.Logger;
import com.tortatix.player.PlayerUtil;
import com.tortatix.player.common.PlayerListener;
import com.tortatix.player.widget.WMLivePlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播播放器: the one live stream player of the live view, made and driven by the live page. Its
 * events reach that page as onVideoPlayerEvent messages.
 */
public class LivePlayerController {

    /**
     * Event names the page receives; several callbacks share one, e.g. onPause and onStop both
     * send paused, and onStart and onResume both send play.
     */
    public enum PlayerEventType {
        PLAY("play"),
        WAITING("waiting"),
        PAUSED("paused"),
        ENDED("ended"),
        ERROR("error");
        public String eventName;

        PlayerEventType(String eventName) {
            this.eventName = eventName;
        }
    }

    private WMLivePlayer player;
    private VideoConfig config;
    /**
     * Keeps the last id after closePlayer, but player is null then, so commands with that id are
     * still refused.
     */
    private String playerId = "";

    private LivePlayerController() {
    }

    public static LivePlayerController getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is made on first getInstance, and class initialisation makes
         * that thread-safe.
         */
        static LivePlayerController instance = new LivePlayerController();
    }

    /**
     * Replaces the player there was; it lies under the page, at the config's box.
     */
    public String createPlayer(Context context, VideoConfig videoConfig) {
        // Releases and detaches the previous player first, so only one exists.
        closePlayer();
        // The id is the creation time in milliseconds as text: made at millisecond 1234, the
        // player gets id "1234".
        playerId = String.valueOf(System.currentTimeMillis());
        config = videoConfig;
        player = PlayerUtil.getInstance().createLivePlayer(context);
        // The forwarder keeps this player's id, so its events carry the id the page was given.
        player.setPlayerListener(new PlayerEventForwarder(playerId));
        ViewGroup liveView = LiveContext.getLiveView();
        if (liveView != null) {
            // Index 0 puts the player under the transparent WebView; with no overlay open it is
            // still created, and may start playing, but is not shown.
            liveView.addView(player, 0, layoutParams(context));
        }
        if (config.autoPlay) {
            player.startPlay(config.url);
        }
        return playerId;
    }

    private RelativeLayout.LayoutParams layoutParams(Context context) {
        // Width, height and margins are dp from the config, converted by DisplayManager; here 0 is
        // not turned into MATCH_PARENT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayManager.getInstance().toPx(context, config.width), DisplayManager.getInstance().toPx(context, config.height));
        layoutParams.leftMargin = DisplayManager.getInstance().toPx(context, config.marginLeft);
        layoutParams.topMargin = DisplayManager.getInstance().toPx(context, config.marginTop);
        return layoutParams;
    }

    /**
     * play, pause, stop or position for the player of that id; false when there is none.
     */
    public boolean handleCommand(JsCommand command) {
        if (player == null || command == null || !TextUtils.equals(command.playerId, playerId)) {
            return false;
        }
        if (TextUtils.equals(command.action, "play")) {
            // play resumes a player that reports playing and otherwise starts the stream from
            // config.url.
            if (player.isPlaying()) {
                player.resume(false);
            } else {
                player.startPlay(config.url);
            }
        } else if (TextUtils.equals(command.action, "pause")) {
            player.pause(false);
        } else if (TextUtils.equals(command.action, "stop")) {
            player.stopPlay();
        } else if (TextUtils.equals(command.action, "position") && command.positions != null) {
            config.setPosition(command.positions);
            player.setLayoutParams(layoutParams(player.getContext()));
        }
        return true;
    }

    public boolean setBackground(String id, String color) {
        if (player == null || !TextUtils.equals(id, playerId)) {
            return false;
        }
        try {
            // Accepts text such as #FF0000 or #80FF0000; other or null text throws a
            // RuntimeException and gives false.
            player.setBackgroundColor(Color.parseColor(color));
            return true;
        } catch (RuntimeException e) {
            Logger.e("setBackground color = " + color);
            return false;
        }
    }

    /**
     * null leaves the sound as it is.
     */
    public void setMute(Boolean mute) {
        if (player != null && mute != null) {
            player.setMute(mute);
        }
    }

    /**
     * keepAudio: only the picture stops.
     */
    void pause(boolean keepAudio) {
        if (player != null) {
            player.pause(keepAudio);
        }
    }

    void resume() {
        if (player != null) {
            player.resume(false);
        }
    }

    /**
     * The sound comes back; the picture stays as it is.
     */
    public void resumeAudio() {
        if (player != null) {
            player.resume(true);
        }
    }

    public void closePlayer() {
        if (player != null) {
            // Released, then detached; clearing player makes the later calls here do nothing until
            // createPlayer.
            player.release();
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            player = null;
        }
    }

    private class PlayerEventForwarder implements PlayerListener {
        private final String id;

        PlayerEventForwarder(String id) {
            this.id = id;
        }

        private void send(PlayerEventType type, String description) {
            WebView webView = LiveContext.getWebView();
            // The event is dropped when no live WebView exists, e.g. after close.
            if (webView == null) {
                return;
            }
            JSONObject event = new JSONObject();
            try {
                // The page receives {type: onVideoPlayerEvent, data: {playerId, event,
                // description}}.
                event.put("type", "onVideoPlayerEvent");
                JSONObject data = new JSONObject();
                data.put("playerId", id);
                data.put("event", type.eventName);
                data.put("description", description);
                event.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebViewBridgeManager.getInstance().nativeToJsWithWebView(event.toString(), webView);
        }

        @Override
        public void onStart() {
            send(PlayerEventType.PLAY, "");
        }

        @Override
        public void onResume() {
            send(PlayerEventType.PLAY, "");
        }

        @Override
        public void onLoading() {
            send(PlayerEventType.WAITING, "");
        }

        @Override
        public void onPause() {
            send(PlayerEventType.PAUSED, "");
        }

        @Override
        public void onStop() {
            send(PlayerEventType.PAUSED, "");
        }

        @Override
        public void onComplete() {
            send(PlayerEventType.ENDED, "");
        }

        @Override
        public void onError(String msg) {
            // Only errors carry a description; other events send an empty one.
            send(PlayerEventType.ERROR, msg);
        }
    }
}
