// Stand-in for the Tencent LiteAV on-demand player (a native video engine): keeps the player's state and
// sends the engine's events on the main thread; it reads and decodes no media. A clip lasts the seconds
// that the system property liteav.duration tells, 30 by default; a url that cannot be read gives -2301.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXVodPlayer {
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_EVT_PLAY_LOADING = 2007;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean playing;
    private boolean ended;
    private boolean mute;
    private float rate = 1f;
    private float startTime;
    private float position;
    private float duration;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // No media is read: each one-second tick moves the position by rate seconds, capped at
            // the duration, so at rate 1.5 a 30-second clip ends on the twentieth tick.
            position = Math.min(duration, position + rate);
            Bundle progress = new Bundle();
            progress.putInt("EVT_PLAY_PROGRESS", (int) position);
            progress.putInt("EVT_PLAY_DURATION", (int) duration);
            // The playable figure is just ten seconds past the position, capped at the duration,
            // in milliseconds: at 25 of 30 seconds it gives 30000.
            progress.putInt("EVT_PLAYABLE_DURATION_MS", (int) (Math.min(duration, position + 10) * 1000));
            send(PLAY_EVT_PLAY_PROGRESS, progress);
            if (position >= duration) {
                playing = false;
                ended = true;
                send(PLAY_EVT_PLAY_END, new Bundle());
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        stopPlay(true);
        this.url = url;
        position = startTime;
        startTime = 0;
        playing = true;
        post(PLAY_EVT_PLAY_LOADING);
        if (!readable(url)) {
            playing = false;
            post(PLAY_ERR_NET_DISCONNECT);
            return 0;
        }
        duration = Float.parseFloat(System.getProperty("liteav.duration", "30"));
        begin();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        ended = false;
        url = null;
        duration = 0;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (url != null && duration > 0 && !ended && !playing) {
            playing = true;
            handler.postDelayed(tick, 1000);
        }
    }

    /** Seconds; a clip that has ended plays again from there. */
    public void seek(float time) {
        position = Math.max(0, Math.min(duration, time));
        if (ended) {
            begin();
        }
    }

    public float getDuration() {
        return duration;
    }

    public void setStartTime(float time) {
        startTime = time;
    }

    public void setMute(boolean mute) {
        // Only stored here; the real player silences the sound.
        this.mute = mute;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /** The plain surface turns as the picture would. */
    public void setRenderRotation(int rotation) {
        if (view != null) {
            view.setRotation(rotation);
        }
    }

    private void begin() {
        ended = false;
        playing = true;
        post(PLAY_EVT_PLAY_BEGIN);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private void post(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(event, new Bundle());
            }
        });
    }

    private void send(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }

    /** Network urls are taken as served; a file must exist and be readable. */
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
