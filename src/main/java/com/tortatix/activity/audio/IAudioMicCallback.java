/*
 * Reports whether turning the microphone on or off succeeded.
 */
package com.tortatix.activity.audio;

/**
 * 开关话筒回调接口
 */
public interface IAudioMicCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
