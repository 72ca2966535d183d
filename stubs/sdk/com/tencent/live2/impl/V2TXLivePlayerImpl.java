// Stand-in for the Tencent LiteAV live player (a native engine): keeps the player's state and sends the
// observer's events on the main thread (loading, then playing; an error for a url that cannot be read).
// It receives and decodes no stream.
package com.tencent.live2.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.live2.V2TXLiveCode;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class V2TXLivePlayerImpl extends V2TXLivePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView view;
    private V2TXLiveDef.V2TXLiveFillMode fillMode;
    private boolean playing;
    private boolean audioPaused;
    private boolean videoPaused;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        // Only stored here, changing nothing on screen; the real player fits or fills the picture
        // by it.
        fillMode = mode;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    /** The plain surface turns as the picture would. */
    @Override
    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        if (view != null) {
            view.setRotation(90 * rotation.ordinal());
        }
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int startPlay(String url) {
        if (TextUtils.isEmpty(url)) {
            return V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        handler.removeCallbacksAndMessages(null);
        playing = true;
        final boolean readable = readable(url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer == null) {
                    return;
                }
                if (!readable) {
                    playing = false;
                    observer.onError(V2TXLivePlayerImpl.this, V2TXLiveCode.V2TXLIVE_ERROR_FAILED, "stream can not be read", new Bundle());
                    return;
                }
                // Both events are sent together in one posted task with no frame behind them,
                // whereas the real player reports playing only once video actually arrives.
                observer.onVideoLoading(V2TXLivePlayerImpl.this, new Bundle());
                observer.onVideoPlaying(V2TXLivePlayerImpl.this, true, new Bundle());
            }
        });
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int stopPlay() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }

    @Override
    public int pauseAudio() {
        // Only a flag is set here; the real player stops the stream's sound, as pauseVideo stops
        // its picture.
        audioPaused = true;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int pauseVideo() {
        videoPaused = true;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    @Override
    public int resumeVideo() {
        videoPaused = false;
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    /** Network streams are taken as served; a file must exist and be readable. */
    private static boolean readable(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = scheme == null ? url : uri.getPath();
            return path != null && new File(path).canRead();
        }
        return scheme.matches("https?|rtmps?|webrtc|trtc");
    }
}
