/*
 * Gives the text recognised for a voice file id, or a failure.
 */
package com.tortatix.activity.audio;

/**
 * 语音转文字回调接口
 */
public interface IAudioRecognizeCallback {
    void onSuccess(String fileId, String text);

    void onFail(int code, String msg);
}
