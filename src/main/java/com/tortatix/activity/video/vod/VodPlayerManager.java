/*
 * Opens an on-demand video player inside an ActivityDialog, controls its playback and reports its
 * events to the H5 page. openPlayer builds the player, stamps it with a time-based id, and
 * attaches a close listener and a PlayerEventListener that both send JSON through
 * ActivitySDK.nativeToJs. It then asks the dialog to add the player, and only when that succeeds
 * does it store the player, listener and id in the singleton's fields. pausePlayback and
 * resumePlayback act on the stored player through a weak reference, and release hands teardown to
 * the dialog and drops that reference. startPlayback works apart from these fields: it turns a
 * VodInfo into a controller list and starts it through PlayerUtil.
 */
package com.tortatix.activity.video.vod;

import android.widget.RelativeLayout;

import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.models.VodInfo;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.video.live.LivePlayerController;
import com.tortatix.jsbridge.JsCallback;
import com.tortatix.player.PlayerUtil;
import com.tortatix.player.common.PlayerListener;
import com.tortatix.player.model.VideoBaseControllerBean;
import com.tortatix.player.model.VideoControllerListBean;
import com.tortatix.player.widget.WMVodPlayer;
import com.tortatix.player.widget.vod.IVodBtnClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理点播页面
 */
public class VodPlayerManager {

    /**
     * Player from the last successful openPlayer; release and that player's close clear it, and
     * pausePlayback and resumePlayback do nothing while it is null or cleared.
     */
    private WeakReference<WMVodPlayer> playerRef = null;

    /**
     * Set together with playerRef after a successful add.
     */
    private WeakReference<IVodBtnClickListener> closeListenerRef = null;

    /**
     * Id of the last successfully added player, "" before any; release does not reset it.
     */
    private String playerId = "";

    private VodPlayerManager() {
    }

    public static VodPlayerManager getInstance() {
        return VodPlayerManagerHolder.instance;
    }

    private static class VodPlayerManagerHolder {
        static VodPlayerManager instance = new VodPlayerManager();
    }

    /**
     * activityDialog must not be null, since it is dereferenced first. Only playerRef is cleared;
     * playerId and closeListenerRef keep their values.
     */
    public void release(ActivityDialog activityDialog) {
        activityDialog.releaseVodPlayer();

        if (playerRef != null) {
            playerRef.clear();
        }
    }

    /**
     * Builds one controller entry per url. A url without a matching resolution leaves its content
     * unset, so resolutions may be shorter than urls or null; then the definition label is "".
     */
    public void startPlayback(WMVodPlayer wmVodPlayer, VodInfo info) {
        List<VideoControllerListBean> videoControllerListBeans = new ArrayList<>();
        for (int i = 0; i < info.urls.size(); i++) {
            // Every entry is a PLAY_URL item at rate 1 holding one url as its address list.
            VideoControllerListBean.Builder builder = new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_URL);
            builder.setDefinitionAddressList(info.urls.get(i));
            if (info.resolutions != null && i < info.resolutions.size()) {
                builder.setContent(info.resolutions.get(i));
            }
            builder.setRate(1);
            videoControllerListBeans.add(builder.build());
        }
        // Each index falls back to 0 on its own. For example, with 3 urls, 2 resolutions and index
        // 2, the url index stays 2 and contentIndex becomes 0. urls needs at least one element.
        int index = info.index;
        int contentIndex = info.index;
        // A null or empty list is replaced by a single "", so index 0 is always valid for the
        // label.
        List<String> resolutions = info.resolutions != null && !info.resolutions.isEmpty() ? info.resolutions : Collections.singletonList("");

        if (info.index < 0 || info.index >= info.urls.size()) {
            index = 0;
        }

        if (info.index < 0 || info.index >= resolutions.size()) {
            contentIndex = 0;
        }

        Logger.d("startPlay info.urls.get(index) = " + info.urls.get(index) + ", info.resolutions.get(contentIndex) = "
                + resolutions.get(contentIndex)
        );

        Logger.d("startPlay index = " + index + ", contentIndex = " + contentIndex + ", info.title = " + info.title);
        // Playback starts with the chosen url and resolution label, and the full entry list is
        // passed along; playerRef and playerId are not touched here.
        PlayerUtil.getInstance().startPlay(
                wmVodPlayer,
                info.urls.get(index),
                info.title,
                resolutions.get(contentIndex),
                videoControllerListBeans
        );
    }


    /**
     * 打开点播播放器
     *
     * @param vodInfo
     */
    public void openPlayer(ActivityDialog activityDialog, VodInfo vodInfo, final JsCallback result) {
        // With a null dialog nothing is created and result is never called.
        if (activityDialog != null) {
            WMVodPlayer wmVodPlayer = PlayerUtil.getInstance().createVodPlayer(activityDialog.getActivity());
            wmVodPlayer.setWindow(activityDialog.getDialog().getWindow());

            // The current time in milliseconds, as a decimal string, serves as the id.
            String playerId = String.valueOf(System.currentTimeMillis());

            // Reports the local id captured above, so close names the player this listener was
            // made for, even after a newer one replaces the fields.
            IVodBtnClickListener closeListener = new IVodBtnClickListener() {
                @Override
                public void floatWindow(boolean open) {
                }

                @Override
                public void close() {
                    //需要调用 H5 onCloseVodPlayerEvent
                    JSONObject vodResultObj = new JSONObject();
                    try {
                        // The message reads
                        // {"type":"onCloseVodPlayerEvent","data":{"playerId":id}}; if building it
                        // throws, whatever was filled in is still sent.
                        vodResultObj.put("type", "onCloseVodPlayerEvent");

                        JSONObject dataObj = new JSONObject();
                        dataObj.put("playerId", playerId);
                        vodResultObj.put("data", dataObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.d("IVodBtnClickListener close e = " + e.getMessage());
                    }

                    // Clearing before notifying H5 turns pausePlayback and resumePlayback into
                    // no-ops for a closed player; a newer player stays referenced.
                    if (playerRef != null && playerRef.get() == wmVodPlayer) {
                        playerRef.clear();
                    }
                    ActivitySDK.getInstance().nativeToJs(vodResultObj.toString());
                }
            };

            wmVodPlayer.setVodCloseClickListener(closeListener);

            // Events carry the same local id, so they keep naming their own player even
            // after a newer one replaces the fields.
            wmVodPlayer.setPlayerListener(new PlayerEventListener(playerId));

            // The player fills its parent and is pinned to its top-left corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);

            // Fields change only when the dialog accepts the player; on refusal they keep naming
            // the previous player.
            if (activityDialog.addVodPlayer(wmVodPlayer, vodInfo, layoutParams)) {
                playerRef = new WeakReference<>(wmVodPlayer);
                closeListenerRef = new WeakReference<>(closeListener);
                this.playerId = playerId;
                JSONObject playObj = new JSONObject();
                try {
                    playObj.put("code", 0);
                    playObj.put("message", "成功");
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("playerId", this.playerId);
                    // result is stored as JSON text, not as a nested object, so the page receives
                    // for example "result":"{\"playerId\":\"123\"}" and has to parse it again.
                    playObj.put("result", resultObj.toString());

                } catch (Exception e) {
                    Logger.e("json catch :" + e.getMessage());
                }

                // A null result skips only the reply; the fields above are already set.
                if (result == null) {
                    return;
                }
                result.onResult(playObj.toString());
            } else {
                JSONObject playObj = new JSONObject();
                try {
                    // The failure reply has code -8 and carries neither result nor playerId.
                    playObj.put("code", -8);
                    playObj.put("message", "失败");
                } catch (Exception e) {
                    Logger.e("json catch :" + e.getMessage());
                }

                if (result == null) {
                    return;
                }
                result.onResult(playObj.toString());
            }
        }
    }

    public void pausePlayback() {
        if (playerRef != null && playerRef.get() != null) {
            // Pauses only a playing player, so a second call is a no-op.
            if (playerRef.get().isPlaying()) {
                playerRef.get().pause(false);
            }
        }
    }

    public void resumePlayback() {
        // Resume is called with no state check, unlike pausePlayback.
        if (playerRef != null && playerRef.get() != null) {
            playerRef.get().resume(false);
        }
    }

    /**
     * Maps player callbacks to event names from LivePlayerController.PlayerEventType: start and
     * resume both send PLAY, pause and stop both send PAUSED, loading sends WAITING, complete
     * sends ENDED, and only error carries a message.
     */
    public class PlayerEventListener implements PlayerListener {
        String playerId = "";
        public PlayerEventListener(String playerId) {
            this.playerId = playerId;
        }

        /**
         * Builds
         * {"type":"onVodPlayerEvent","data":{"playerId":id,"code":0,"event":type,"message":message}},
         * with code 0 even for errors. On JSONException it returns "", which the callers still
         * send to nativeToJs.
         */
        private String buildEventJson(String type, String playerId, String message) {
            JSONObject vodResultObj = new JSONObject();
            try {
                vodResultObj.put("type", "onVodPlayerEvent");

                JSONObject dataObj = new JSONObject();
                dataObj.put("playerId", playerId);
                dataObj.put("code", 0);
                dataObj.put("event", type);
                dataObj.put("message", message);
                vodResultObj.put("data", dataObj);
                return vodResultObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }

        }

        @Override
        public void onStart() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.PLAY.eventName, playerId, ""));
        }

        @Override
        public void onLoading() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.WAITING.eventName, playerId, ""));
        }

        @Override
        public void onResume() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.PLAY.eventName, playerId, ""));
        }

        @Override
        public void onPause() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.PAUSED.eventName, playerId, ""));
        }

        @Override
        public void onStop() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.PAUSED.eventName, playerId, ""));
        }

        @Override
        public void onError(String msg) {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.ERROR.eventName, playerId, msg));
        }

        @Override
        public void onComplete() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(LivePlayerController.PlayerEventType.ENDED.eventName, playerId, ""));
        }

    }
}
