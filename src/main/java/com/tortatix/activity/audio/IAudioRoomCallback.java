/*
 * Events of a voice chat room: entering and leaving, member and stream changes, disconnection and
 * failures.
 */
package com.tortatix.activity.audio;

/**
 * 语聊房回调接口
 */
public interface IAudioRoomCallback {
    void onEnterRoom();

    void onExitRoom();

    /** type 1: the user joined, 2: the user left. */
    void onRoomMemberChange(int type, String userId);

    void onMemberCountChange(int all, int acc, int proxy);

    void onAudioStreamsChange(int streams);

    void onDisconnectRoom(int code, String msg);

    void onFail(int code, String msg);
}
