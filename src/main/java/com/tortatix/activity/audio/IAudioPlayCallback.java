/*
 * Reports that a voice file finished playing, or a failure code.
 */
package com.tortatix.activity.audio;

/**
 * 播放回调接口
 */
public interface IAudioPlayCallback {
    void onComplete(String filePath);

    void onFail(int code, String msg);
}
