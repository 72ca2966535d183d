package com.tortatix.activity.audio;

/**
 * 录音回调接口
 */
public interface IAudioRecordCallback {
    void onComplete(int code, String filePath);

    /** Live speech-to-text while recording: the text recognised so far. */
    void onProgress(String filePath, String text);

    void onFail(int code, String msg);
}
