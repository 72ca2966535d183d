// Stand-in for the Tencent LiteAV live player API (com.tencent.live2): the calls the player widget makes.
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class V2TXLivePlayer {

    public abstract void setObserver(V2TXLivePlayerObserver observer);

    public abstract int setRenderView(TXCloudVideoView view);

    public abstract int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);

    public abstract int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation);

    public abstract int startPlay(String url);

    public abstract int stopPlay();

    public abstract int isPlaying();

    public abstract int pauseAudio();

    public abstract int resumeAudio();

    public abstract int pauseVideo();

    public abstract int resumeVideo();
}
