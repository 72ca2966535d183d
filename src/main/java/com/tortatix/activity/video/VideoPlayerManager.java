/*
 * Keeps one registry for the whole process of embedded video players, keyed by string id, which
 * JavaScript commands drive and whose events go back to JavaScript. createPlayer builds a
 * WMVodPlayer, stores a weak reference to it and its VideoConfig under a fresh id, and adds it to
 * the container about 100 ms later. handleCommand then routes play, pause, stop and position
 * actions to that id. Each player gets a PlayerEventForwarder that turns its callbacks into
 * onVideoPlayerEvent JSON sent through ActivitySDK.nativeToJs, while a separate full-screen dialog
 * is opened by showDialog and closed by closeDialog.
 */
package com.tortatix.activity.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.models.JsCommand;
import com.tortatix.activity.models.VideoConfig;
import com.tortatix.activity.video.dialog.VideoDialogFragment;
import com.tortatix.activity.video.live.LiveContext;
import com.tortatix.player.common.PlayerListener;
import com.tortatix.player.widget.WMVodPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerManager {

    /**
     * Config of each player by id; entries leave only through releaseAll, and updateLayout changes
     * them in place.
     */
    private Map<String, VideoConfig> playerInfos;
    /**
     * Weak references, so this map alone doesn't keep a player alive; once one is collected, every
     * lookup finds null and the call does nothing, though its entry stays until releaseAll.
     */
    private Map<String, WeakReference<WMVodPlayer>> players;

    /**
     * Only the latest dialog from showDialog; a second showDialog replaces this reference without
     * closing the first dialog.
     */
    private VideoDialogFragment dialog;

    // Ids are millisecond timestamps; a player created in the same millisecond as the last one
    // gets the last id plus one.
    private long lastId;

    /**
     * Names sent to JavaScript; some callbacks share one, as onStart and onResume both report play
     * and onStop and onPause both report paused.
     */
    public enum PlayerEvent {
        PLAY("play"),
        WAITING("waiting"),
        PAUSED("paused"),
        ENDED("ended"),
        ERROR("error");
        String eventName;

        PlayerEvent(String eventName) {
            this.eventName = eventName;
        }
    }

    private VideoPlayerManager() {
        playerInfos = new HashMap<>();
        players = new HashMap<>();
    }

    /**
     * The holder class is initialised by the JVM once, on first use, so creating the instance
     * needs no lock here.
     */
    public static VideoPlayerManager getInstance() {
        return InstanceHolder.instance;
    }


    private static class InstanceHolder {
        static VideoPlayerManager instance = new VideoPlayerManager();
    }

    /**
     * Builds {type: onVideoPlayerEvent, data: {playerId, event, description}}; if a put fails it
     * returns an empty string, which the forwarder still passes to nativeToJs.
     */
    private String buildEventJson(String eventName, String playerId, String description) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "onVideoPlayerEvent");
            JSONObject data = new JSONObject();
            data.put("playerId", playerId);
            data.put("event", eventName);
            data.put("description", description);
            event.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return event.toString();
    }

    /**
     * Adds child to parent after 100 ms, sized and offset from config through DisplayManager.toPx.
     * The parent check is made both now and when the task runs, so a view placed elsewhere in
     * between is not added again, which addView would reject with an exception.
     */
    private void attachViewDelayed(final ViewGroup parent, final View child, final VideoConfig config) {
        final Context context = parent.getContext();
        if (child.getParent() != null) {
            return;
        }
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (child.getParent() != null) {
                    return;
                }
                // FrameLayout params are built whatever the parent's type; updateLayout later
                // casts them to MarginLayoutParams, which FrameLayout.LayoutParams extends.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayManager.getInstance().toPx(context, config.width), DisplayManager.getInstance().toPx(context, config.height));
                layoutParams.leftMargin = DisplayManager.getInstance().toPx(context, config.marginLeft);
                layoutParams.topMargin = DisplayManager.getInstance().toPx(context, config.marginTop);
                child.setLayoutParams(layoutParams);
                // Adding at getChildCount puts the player above the container's existing children.
                parent.addView(child, parent.getChildCount());
            }
        }, 100);
    }

    /**
     * Applies a position command by storing the new position in the config and then rewriting the
     * live view's params in pixels. A missing context, player, config or positions array ends the
     * call with nothing changed, so the config of a collected player is not updated either.
     */
    private void updateLayout(String playerId, float[] positions) {
        Context context = LiveContext.getContext();
        if (context == null) return;
        WeakReference<WMVodPlayer> ref = players.get(playerId);
        WMVodPlayer player = null;
        if (ref != null) player = ref.get();
        if (player == null) return;
        VideoConfig config = playerInfos.get(playerId);
        if (config == null || positions == null) return;
        config.setPosition(positions);
        // Changes the params the container gave the player, so they stay of the container's type.
        // Before the delayed attach there are none, and the attach reads the new position.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.width = DisplayManager.getInstance().toPx(context, config.width);
        layoutParams.height = DisplayManager.getInstance().toPx(context, config.height);
        layoutParams.leftMargin = DisplayManager.getInstance().toPx(context, config.marginLeft);
        layoutParams.topMargin = DisplayManager.getInstance().toPx(context, config.marginTop);
        player.setLayoutParams(layoutParams);
    }

    /**
     * Returns the new id, or an empty string when container is null. videoConfig must not be null,
     * since autoPlay is read here and its sizes in the delayed attach; with autoPlay, playback
     * starts about 100 ms before the view is attached.
     */
    public String createPlayer(ViewGroup container, VideoConfig videoConfig) {
        if (container == null) return "";
        // Example: clock 1000 with lastId already 1000 gives id 1001; a later clock of 1005 gives
        // 1005.
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        String id = String.valueOf(lastId);

        WMVodPlayer player = new WMVodPlayer(container.getContext());
        // The forwarder carries the id so JavaScript can tell which player an event came from.
        player.setPlayerListener(new PlayerEventForwarder(id));
        players.put(id, new WeakReference<>(player));
        playerInfos.put(id, videoConfig);
        attachViewDelayed(container, player, videoConfig);
        if (videoConfig.autoPlay) {
            player.startPlay(videoConfig.url);
        }
        return id;
    }

    public void showDialog(Activity activity, String url) {
        dialog = VideoDialogFragment.newInstance(url);
        dialog.show(activity.getFragmentManager(), VideoPlayerManager.class.getSimpleName());
    }

    /**
     * A null command and unknown actions are ignored; ids are not checked here, and each handler
     * does nothing for an unknown one.
     */
    public void handleCommand(JsCommand command) {
        if (command != null) {
            if (TextUtils.equals(command.action, "play")) {
                play(command.playerId);
            } else if (TextUtils.equals(command.action, "pause")) {
                pause(command.playerId);
            } else if (TextUtils.equals(command.action, "stop")) {
                stop(command.playerId);
            } else if (TextUtils.equals(command.action, "position")){
                updateLayout(command.playerId, command.positions);
            }
        }
    }

    /**
     * Always calls startPlay with the stored url, never a separate resume call, and needs both a
     * live player and its config.
     */
    public void play(String id) {
        WeakReference<WMVodPlayer> ref = players.get(id);
        WMVodPlayer player = null;
        if (ref != null) player = ref.get();
        VideoConfig config = playerInfos.get(id);
        if (player != null && config != null) {
            player.startPlay(config.url);
        }
    }

    /**
     * Releases every live player and empties both maps. Removal goes through the key iterator,
     * because removing from a HashMap directly while iterating over it throws
     * ConcurrentModificationException.
     */
    public void releaseAll() {
        Iterator<String> iterator = players.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            WeakReference<WMVodPlayer> ref = players.get(key);
            WMVodPlayer player = null;
            if (ref != null) player = ref.get();
            if (player != null) {
                player.release();
            }
            playerInfos.remove(key);
            iterator.remove();
        }
    }

    /**
     * Unlike releaseAll, this keeps the player and its entries, so a later play command can start
     * it again.
     */
    public void stop(String id) {
        WeakReference<WMVodPlayer> ref = players.get(id);
        WMVodPlayer player = null;
        if (ref != null) player = ref.get();
        if (player != null) {
            player.stopPlay();
        }
    }

    /**
     * The reference is cleared even when the dialog is no longer showing.
     */
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.closeDialog();
        }
        dialog = null;
    }


    public void pause(String id) {
        WeakReference<WMVodPlayer> ref = players.get(id);
        WMVodPlayer player = null;
        if (ref != null) player = ref.get();
        if (player != null) {
            player.pause(false);
        }
    }


    /**
     * Inner class, so each instance reaches the manager's buildEventJson; every callback sends one
     * event straight to JavaScript from inside the player's callback.
     */
    public class PlayerEventForwarder implements PlayerListener {

        String playerId = "";

        public PlayerEventForwarder(String id) {
            playerId = id;
        }

        @Override
        public void onStart() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PLAY.eventName, playerId, ""));
        }

        @Override
        public void onResume() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PLAY.eventName, playerId, ""));
        }

        @Override
        public void onStop() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PAUSED.eventName, playerId, ""));
        }

        @Override
        public void onError(String msg) {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.ERROR.eventName, playerId, msg));
        }

        @Override
        public void onComplete() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.ENDED.eventName, playerId, ""));
        }

        @Override
        public void onLoading() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.WAITING.eventName, playerId, ""));
        }


        @Override
        public void onPause() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PAUSED.eventName, playerId, ""));
        }
    }
}
