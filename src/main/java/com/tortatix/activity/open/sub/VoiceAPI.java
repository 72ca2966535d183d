package com.tortatix.activity.open.sub;

import android.app.Activity;

import com.tortatix.activity.audio.AudioOperationManager;
import com.tortatix.activity.audio.IAudioDownloadCallback;
import com.tortatix.activity.audio.IAudioMicCallback;
import com.tortatix.activity.audio.IAudioPlayCallback;
import com.tortatix.activity.audio.IAudioRecognizeCallback;
import com.tortatix.activity.audio.IAudioRecordCallback;
import com.tortatix.activity.audio.IAudioRoomCallback;
import com.tortatix.activity.audio.IAudioUploadCallback;
import com.tortatix.activity.cache.AudioCacheManager;

/**
 * 高端功能模块 语音 管理 API接口
 */
public class VoiceAPI {

    /**
     * This class keeps no state and forwards every call to AudioOperationManager. Any
     * initialisation or permission checks happen there.
     */
    private VoiceAPI() {
    }

    private static class VoiceAPIHolder {
        /**
         * The JVM creates INSTANCE lazily and thread-safely on first access.
         */
        public static final VoiceAPI INSTANCE = new VoiceAPI();
    }

    public static VoiceAPI getInstance() {
        return VoiceAPIHolder.INSTANCE;
    }

    /**
     * 语音初始化接口
     * @param appId 应用id
     * @param appType 应用类型
     */
    public void init(long appId, int appType) {
        // The platform settings are held by AudioOperationManager. unInit clears them through the
        // same manager.
        AudioOperationManager.getInstance().setPlatformInit(appId, appType);
    }

    /**
     * 去除语音初始化配置接口
     */
    public void unInit(){
        AudioOperationManager.getInstance().unsetPlatform();
    }

    /**
     * 播放本地或远端的语音
     * @param path 本地或远端的语音地址
     * @param callback IAudioPlayCallback 播放回调接口
     */
    public void playAudioFile(String path, IAudioPlayCallback callback){
        AudioOperationManager.getInstance().playAudioFile(path, callback);
    }

    /**
     * 开始录音
     *
     * @param activity 用于检查录音权限
     * @param limitTime true=录音有限制时间，false=录音不限时间
     * @param callback IAudioRecordCallback 录音回调接口
     */
    public void startRecording(final Activity activity, boolean limitTime, IAudioRecordCallback callback) {
        AudioOperationManager.getInstance().startRecording(activity, limitTime, callback);
    }

    /**
     * 停止录音
     * @param isDelete true=删除录音文件
     */
    public void stopRecording(boolean isDelete){
        AudioOperationManager.getInstance().stopRecording(isDelete);
    }

    /**
     * 切换话筒状态
     * @param activity 用于检查录音权限
     * @param openMic 是否打开话筒
     * @param callback IAudioMicCallback 开关话筒回调接口
     */
    public void setMicEnable(Activity activity, boolean openMic, IAudioMicCallback callback) {
        AudioOperationManager.getInstance().setMicEnable(activity, openMic, callback);
    }

    /**
     * 切换扬声器播放
     * @param speaker true=扬声器播放，false=耳机播放
     * @return 是否设置成功
     */
    public boolean setLoudspeakerEnable(boolean speaker) {
        // The manager's result is returned unchanged, so false comes straight from the audio
        // layer.
        return AudioOperationManager.getInstance().setLoudspeakerEnable(speaker);
    }

    /**
     * 进入语聊房
     *
     * @param roomId 房间号
     * @param subRoomId 子房间号
     * @param callback IAudioRoomCallback 语聊房回调接口
     */
    public void enterAudioRoom(final String roomId, final int subRoomId, IAudioRoomCallback callback) {
        AudioOperationManager.getInstance().enterAudioRoom(roomId, subRoomId, callback);
    }

    /**
     * 退出语聊房
     */
    public void exitAudioRoom(){
        AudioOperationManager.getInstance().exitAudioRoom();
    }

    /**
     * 暂停
     */
    public void pause(){
        AudioOperationManager.getInstance().pause();
    }

    /**
     * 恢复
     */
    public void resume() {
        AudioOperationManager.getInstance().resume();
    }

    /**
     * 语音转文字
     * @param url 目标语音路径
     * @param callback IAudioRecognizeCallback 语音转文字回调接口
     */
    public void recognizeAudioUrl(String url, final IAudioRecognizeCallback callback) {
        AudioOperationManager.getInstance().recognizeAudioUrl(url, callback);
    }

    /**
     * 上传语音文件
     *
     * @param uuId 语音标识
     * @param saveName 保存语音名称
     * @param callback IAudioUploadCallback 上传回调接口
     */
    public void uploadAudioFile(final String uuId, final String saveName, IAudioUploadCallback callback) {
        AudioOperationManager.getInstance().uploadAudioFile(uuId, saveName, callback);
    }

    /**
     * 下载语音文件
     *
     * @param serialId 语音服务器上的唯一id
     * @param callback IAudioDownloadCallback 下载回调接口
     */
    public void downloadAudioFile(String serialId, final IAudioDownloadCallback callback) {
        // This overload has no target folder, so the location is chosen by AudioOperationManager.
        AudioOperationManager.getInstance().downloadAudioFile(serialId, callback);
    }

    /**
     * 下载语音文件，存放到自定义文件夹
     *
     * @param serialId 语音服务器上的唯一id
     * @param targetPath 自定义下载语音文件夹
     * @param callback IAudioDownloadCallback 下载回调接口
     */
    public void downloadAudioFile(String serialId, String targetPath, final IAudioDownloadCallback callback) {
        // serialId is what the engine downloads; AudioCacheManager names the file inside targetPath
        // that it is saved to.
        AudioOperationManager.getInstance().downloadAudioFile(serialId, serialId, AudioCacheManager.getInstance().getCachePath(targetPath), callback);
    }
}
