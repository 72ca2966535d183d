/*
 * Wraps a voice SDK so callers can record, play, upload, download and transcribe voice clips and
 * join voice rooms, with every result reported through a callback interface. Most public
 * operations first check mIsInit, which becomes true only when the init callback passed in
 * setPlatformInit succeeds; unsetPlatform or a failed init resets it and drops every pending
 * callback. An operation starts asynchronous SDK work and parks the caller's callback, either in a
 * single field (recording, playback, room) or in a map keyed by file path or url (upload,
 * download, recognition). The dispatcherBase listener, handed to the SDK at init, later reads the
 * result code and extras from each event's Intent and reports to the matching callback. Downloads
 * by id first ask the business server for a url over HTTP, and a finished upload is announced to
 * that server the same way.
 */
package com.tortatix.activity.audio;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.TMG.ITMGContext;
import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.DownloadResult;
import com.tortatix.activity.cache.AudioCacheManager;
import com.tortatix.activity.cos.CosRequestFactory;
import com.tortatix.activity.manager.DebugManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.wpsdk.permission.newapi.PermissionUtil;
import com.wpsdk.voicesdk.LanguageType;
import com.wpsdk.voicesdk.OneVoiceSDK;
import com.wpsdk.voicesdk.PlatformType;
import com.wpsdk.voicesdk.WMRTCErrorCode;
import com.wpsdk.voicesdk.impl.gme.GMERoomInfo;
import com.wpsdk.voicesdk.interfaces.IInitCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class AudioOperationManager {

    /**
     * Intent extra keys that the event listener reads from every SDK event; they must match the
     * names the SDK puts into its Intents.
     */
    private final String FILE_PATH = "file_path";
    private final String FILE_ID = "file_id";
    private final String TEXT = "text";
    private final String RESULT = "result";
    private final String ERROR_INFO = "error_info";
    private static final String TAG = "AudioOperationManager";
    /**
     * Folder name sent with the server notice that follows a successful upload.
     */
    private static final String VOICE_BUSINESS_FOLDER = "voice";
    /**
     * Appended to the current millisecond time to name each new recording, so a time of 12345
     * gives 12345.ptt.
     */
    private static final String PTT_SUFFIX = ".ptt";

    /**
     * Set true only in the init success callback, not when setPlatformInit returns, so operations
     * called before the SDK confirms init fail with -500. exitAudioRoom, pause, resume and
     * stopRecording do not check it.
     */
    private boolean mIsInit = false;
    /**
     * Every SDK call passes this value; it stays at the default until setPlatformInit assigns the
     * mapped channel type.
     */
    private PlatformType mPlatformType = PlatformType.WMRTCDefault;

    /**
     * Listener registered with the SDK in setPlatformInit. Each branch matches one event type,
     * finds the waiting callback in a field or a map, reports the outcome and usually releases the
     * callback, so a finished operation is not reported twice.
     */
    private ITMGCallback dispatcherBase = new ITMGCallback() {
        @Override
        public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE itmg_main_event_type, Intent intent) {
            /**
             * PTT事件回调
             */
            Logger.e(AudioOperationManager.TAG, "itmg_main_event_type = " + itmg_main_event_type);
            int nErrCode;// 错误码
            String strMsg;// 错误码描述

            // When the event carries no result extra the code is -2, and because success is tested
            // as 0 that case is treated as a failure.
            nErrCode = intent.getIntExtra(RESULT, -2);
            strMsg = intent.getStringExtra(ERROR_INFO);
            Logger.e(AudioOperationManager.TAG, "nErrCode = " + nErrCode);

            // Final streaming-recognition event. The raw code goes to onComplete even when it is
            // non-zero, so the recording callback must check the code itself.
            if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE) {

                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));

                String path = intent.getStringExtra(FILE_PATH);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));

                if (mRecordingCallback != null) {
                    mRecordingCallback.onComplete(nErrCode, path);
                }
                // Cleared even when no callback was set, so each recording must register a new one
                // through startRecording.
                mRecordingCallback = null;

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE) {

                String filePath = intent.getStringExtra(FILE_PATH);

                // A code of 0 means playback finished; any other code goes to onFail. The reported
                // path comes from the event, not from the playAudioFile argument.
                if (nErrCode == 0) {
                    if (mPlayCallback != null) {
                        mPlayCallback.onComplete(filePath);
                    }
                } else {
                    if (mPlayCallback != null) {
                        mPlayCallback.onFail(nErrCode, "TMG -> play audio error.");
                    }
                }
                // Only one playback callback is held at a time, so it is released after any
                // completion event.
                mPlayCallback = null;

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING) {

                // Intermediate recognition results. With a non-empty path and code 0 the partial
                // text goes to onProgress and the early return keeps the callback for later
                // events. An error code calls onFail, and an empty path releases the callback
                // without telling it anything.
                String path = intent.getStringExtra(FILE_PATH);
                String text = intent.getStringExtra(TEXT);

                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"text\") = " + intent.getStringExtra(TEXT) + ", mRecordingCallbackMap = " + mRecordingCallback);

                if (!TextUtils.isEmpty(path)) {

                    if (nErrCode == 0) {
                        if (mRecordingCallback != null) {
                            mRecordingCallback.onProgress(path, text);
                            return;
                        }
                    } else {
                        if (mRecordingCallback != null) {
                            mRecordingCallback.onFail(nErrCode, "TMG -> STREAMINGRECOGNITION error.");
                        }
                    }

                }
                // Reached on error, on an empty path, or when no callback is set; in each case the
                // recording callback is dropped.
                mRecordingCallback = null;
            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE) {

                // Upload completion is matched by file path, the same key uploadAudioFile stored
                // under.
                String filePath = intent.getStringExtra(FILE_PATH);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));

                String fileId = intent.getStringExtra(FILE_ID);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_id\") = " + intent.getStringExtra(FILE_ID));

                if (!TextUtils.isEmpty(filePath)) {
                    // Removed before the result is checked, so a repeated event for the same path
                    // finds nothing to report to.
                    Pair<String, IAudioUploadCallback> pair = mUploadCallback.remove(filePath);

                    // Success needs both code 0 and a non-empty file id; for example, code 0 with
                    // an empty id takes the failure branch and returns before any server notice.
                    if (nErrCode == 0 && !TextUtils.isEmpty(fileId)) {
                        if (pair != null && pair.second != null) {
                            pair.second.onSuccess(pair.first, fileId);
                        }
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> upload complete error.");
                        }
                        return;
                    }

                    // After a successful upload, a caller id that is not empty is sent to the
                    // business server together with the new file id and the voice folder. The
                    // caller has already been told of success, and the server's reply or error is
                    // only logged.
                    if (pair != null && !TextUtils.isEmpty(pair.first)) {
                        //上传完成后，使用HTTP通知业务服务器
                        CosRequestFactory.putAssetRequest(SdkConfig.getInstance().getAppContext(), pair.first, fileId, VOICE_BUSINESS_FOLDER)
                                .request(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String result) {
                                        Logger.d(TAG, "onResponse getUploadHttpEngine onResponse result = " + result);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        Logger.d(TAG, "onResponse getUploadHttpEngine onResponse onError = " + throwable.getMessage());
                                    }
                                });
                    }
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE) {

                // Plain recording finished. As with streaming recognition, the raw code is passed
                // to onComplete and the callback is then released.
                String filePath = intent.getStringExtra(FILE_PATH);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));
                if (mRecordingCallback != null) {
                    mRecordingCallback.onComplete(nErrCode, filePath);
                }
                mRecordingCallback = null;

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE) {

                String filePath = intent.getStringExtra(FILE_PATH);
                String fileId = intent.getStringExtra(FILE_ID);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_path\") = " + intent.getStringExtra(FILE_PATH));
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_id\") = " + intent.getStringExtra(FILE_ID));
                // Download completion is matched by the destination path passed to the
                // four-argument downloadAudioFile, so the event's file_path must be the same
                // string.
                if (!TextUtils.isEmpty(filePath)) {
                    Pair<String, IAudioDownloadCallback> pair = mDownloadCallback.remove(filePath);
                    // The id given to the callback is the caller's id kept in the pair, while the
                    // path is the one reported by the event.
                    if (nErrCode == 0) {
                        if (pair != null && pair.second != null) {
                            pair.second.onSuccess(pair.first, filePath);
                        }
                        // The cache entry is written only on success and only after the caller has
                        // been notified; failed downloads leave the cache unchanged.
                        AudioCacheManager.getInstance().saveCache(fileId, filePath);
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> download complete error.");
                        }
                    }
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE) {

                String fileId = intent.getStringExtra(FILE_ID);
                String text = intent.getStringExtra(TEXT);
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"file_id\") = " + intent.getStringExtra(FILE_ID));
                Logger.e(AudioOperationManager.TAG, "data.getStringExtra(\"text\") = " + intent.getStringExtra(TEXT));

                // Recognition results are matched by file_id, which must equal the url that
                // recognizeAudioUrl stored the callback under.
                if (!TextUtils.isEmpty(fileId)) {
                    IAudioRecognizeCallback callback = mUploadRecognizeCallback.remove(fileId);
                    if (nErrCode == 0) {
                        if (callback != null) {
                            callback.onSuccess(fileId, text);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(nErrCode, "TMG -> speech to text complete error.");
                        }
                    }
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE) {
                /**
                 * 房间用户状态更新
                 */
                int eid = intent.getIntExtra("event_id", 0);
                // Event id 1 reports users entering and 2 users leaving; each user in the list
                // triggers a separate onRoomMemberChange call with that same 1 or 2. Other ids and
                // empty lists are ignored.
                if (1 == eid) { // 用户加入房间
                    final String[] userlist = intent.getStringArrayExtra("user_list");
                    if (userlist != null && userlist.length > 0) {
                        String szUserId = null;
                        for (int i = 0; i < userlist.length; i++) {
                            szUserId = userlist[i];
                            Logger.e(AudioOperationManager.TAG, "ITMG_EVENT_ID_USER_ENTER userID = " + szUserId + ", i = " + i);
                            if (mRoomStatusCallback != null) {
                                mRoomStatusCallback.onRoomMemberChange(1, szUserId);
                            }
                        }
                    }
                } else if (2 == eid) {   // 用户离开房间
                    final String[] userlist = intent.getStringArrayExtra("user_list");
                    if (userlist != null && userlist.length > 0) {
                        String szUserId = null;
                        for (int i = 0; i < userlist.length; i++) {
                            szUserId = userlist[i];
                            Logger.e(AudioOperationManager.TAG, "ITMG_EVENT_ID_USER_EXIT userID = " + szUserId + ", i = " + i);
                            if (mRoomStatusCallback != null) {
                                mRoomStatusCallback.onRoomMemberChange(2, szUserId);
                            }
                        }
                    }
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE) {
                /**
                 * 变换房间类型回调
                 */
                int nNewRoomType = intent.getIntExtra("new_room_type", 0);
                // A room type change is only logged and is not passed to any callback.
                int nSubEventType = intent.getIntExtra("sub_event_type", 0);

                strMsg = "ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE nErrCode = " + nErrCode + ", nNewRoomType = " + nNewRoomType + ", nSubEventType = " + nSubEventType;
                Logger.e(AudioOperationManager.TAG, strMsg);
            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE) {
                /**
                 * 房间人数回调
                 */
                int AllUser = intent.getIntExtra("AllUser", 0);
                // The three counts come straight from the event; each one defaults to 0 when its
                // extra is absent.
                int AccUser = intent.getIntExtra("AccUser", 0);
                int ProxyUser = intent.getIntExtra("ProxyUser", 0);

                Logger.e(AudioOperationManager.TAG, "data.getIntExtra(\"AllUser\") = " + AllUser);
                Logger.e(AudioOperationManager.TAG, "data.getIntExtra(\"AccUser\") = " + AccUser);
                Logger.e(AudioOperationManager.TAG, "data.getIntExtra(\"ProxyUser\") = " + ProxyUser);

                if (mRoomStatusCallback != null) {
                    mRoomStatusCallback.onMemberCountChange(AllUser, AccUser, ProxyUser);
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE) {
                /**
                 * 房间发言数(上麦的数量）更新
                 */
                int AudioStreams = intent.getIntExtra("AudioStreams", 0);

                // The number of active audio streams is passed through unchanged.
                Logger.e(AudioOperationManager.TAG, "data.getIntExtra(\"AudioStreams\") = " + AudioStreams);

                if (mRoomStatusCallback != null) {
                    mRoomStatusCallback.onAudioStreamsChange(AudioStreams);
                }

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM) {
                /**
                 * 进入语音房间的回应
                 */
                if (nErrCode == 0) {

                    // A successful enter event keeps the room callback, so later member, count and
                    // disconnect events still reach it.
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onEnterRoom();
                    }

                    strMsg = "ITMG_MAIN_EVENT_TYPE_ENTER_ROOM";
                } else {
                    if (mRoomStatusCallback != null) {
                        // The event's error_info text is appended to the failure message; if it is
                        // absent, Java string concatenation prints "null".
                        mRoomStatusCallback.onFail(nErrCode, "TMG -> enter room fail. strMsg = " + strMsg);
                    }

                    Logger.e(AudioOperationManager.TAG, "nErrCode = " + nErrCode);
                    strMsg = "strMsg = " + strMsg;

                }

                Logger.e(AudioOperationManager.TAG, strMsg);
            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM) {

                /**
                 * 退出语音房间的回应
                 */
                if (nErrCode == 0) {

                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onExitRoom();
                    }

                    strMsg = "ITMG_MAIN_EVENT_TYPE_EXIT_ROOM";
                } else {
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onFail(nErrCode, "TMG -> exit room fail. strMsg = " + strMsg);
                    }

                    Logger.e(AudioOperationManager.TAG, "nErrCode = " + nErrCode);
                    strMsg = "strMsg = " + strMsg;

                }
                Logger.e(AudioOperationManager.TAG, strMsg);
                // Cleared after both a successful and a failed exit, so room events that arrive
                // later are dropped until enterAudioRoom sets a new callback.
                mRoomStatusCallback = null;

            } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT) {
                /**
                 * 房间断线回调
                 */
                if (mRoomStatusCallback != null) {
                    // A disconnect releases the room callback, but only when one is set; the log
                    // lines below run either way.
                    mRoomStatusCallback.onDisconnectRoom(nErrCode, "room disconnect. strMsg = " + strMsg);
                    mRoomStatusCallback = null;
                }

                Logger.e(AudioOperationManager.TAG, "ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT");
                Logger.e(AudioOperationManager.TAG, "nErrCode = " + nErrCode);
                strMsg = "strMsg = " + strMsg;
                Logger.e(AudioOperationManager.TAG, strMsg);

            }
        }
    };

    /**
     * Single slots: a new recording, room or playback replaces whatever callback was stored
     * before.
     */
    private IAudioRecordCallback mRecordingCallback = null;
    private IAudioRoomCallback mRoomStatusCallback = null;
    private IAudioPlayCallback mPlayCallback = null;
    /**
     * Pending uploads and downloads keyed by path, and recognitions keyed by url; each pair keeps
     * the caller's id so it can be reported with the result.
     */
    private HashMap<String, Pair<String, IAudioUploadCallback>> mUploadCallback = new HashMap<>();
    private HashMap<String, IAudioRecognizeCallback> mUploadRecognizeCallback = new HashMap<>();
    private HashMap<String, Pair<String, IAudioDownloadCallback>> mDownloadCallback = new HashMap<>();

    /**
     * Public, so separately created instances each have their own state; getInstance always
     * returns the shared one.
     */
    public AudioOperationManager() {

    }

    /**
     * The instance is created the first time getInstance runs, and JVM class initialisation makes
     * sure it is created only once.
     */
    private static class Holder {
        private static final AudioOperationManager INSTANCE = new AudioOperationManager();
    }

    public static AudioOperationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Maps the integer channel code to an SDK platform; for example, 1 gives GME and 2 gives TRTC,
     * while unlisted values such as 0 or 9 fall back to the default.
     */
    private PlatformType getPlatformType(int platformType) {
        PlatformType platformTypeObject;
        switch (platformType) {
            case -1:
                platformTypeObject = PlatformType.WMRTCUnKnown;
                break;
            case 1:
                platformTypeObject = PlatformType.WMRTCGME;
                break;
            case 2:
                platformTypeObject = PlatformType.WMRTCTRTC;
                break;
            case 3:
                platformTypeObject = PlatformType.WMRTCAgora;
                break;
            case 4:
                platformTypeObject = PlatformType.WMRTCAli;
                break;
            case 5:
                platformTypeObject = PlatformType.WMRTCNE;
                break;
            case 6:
                platformTypeObject = PlatformType.WMRTCYoumi;
                break;
            case 7:
                platformTypeObject = PlatformType.WMRTCGVoice;
                break;
            case 8:
                platformTypeObject = PlatformType.WMRTCIFlyMSC;
                break;
            default:
                platformTypeObject = PlatformType.WMRTCDefault;
                break;
        }
        return platformTypeObject;
    }

    /**
     * Builds room info from the room id and mic mode and applies it on the current platform
     * through the SDK.
     */
    private void switchAudioRoomStatus(String strRoomID, int nMicBtnMode) {
        GMERoomInfo roomInfo = new GMERoomInfo(strRoomID, nMicBtnMode);
        OneVoiceSDK.getInstance().applyMessageKeyPlatform(mPlatformType, roomInfo);
    }

    /**
     * Drops every pending callback without notifying it, so operations still in flight get no
     * result once init fails or the platform is unset.
     */
    private void unregisterAudioSubDispatcher() {
        mDownloadCallback.clear();
        mPlayCallback = null;
        mRecordingCallback = null;
        mRoomStatusCallback = null;
        mUploadCallback.clear();
        mUploadRecognizeCallback.clear();
    }

    /**
     * Resolves an asset id to a url through an HTTP request, then hands off to the four-argument
     * overload. An empty id gives -501 without any request being made.
     */
    public void downloadAudioFile(String id, IAudioDownloadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            CosRequestFactory.getAssetRequest(SdkConfig.getInstance().getAppContext(), id).request(
                    new HttpCallback<String>() {
                        @Override
                        public void onResponse(String result) {
                            // The response counts as usable only with code 0, a non-null result
                            // and a non-empty url. An empty body, JSON that does not parse, or any
                            // other code falls through to -503.
                            if (!TextUtils.isEmpty(result)) {
                                Type type = new TypeToken<BaseHttpResponse<DownloadResult>>() {
                                }.getType();
                                BaseHttpResponse<DownloadResult> response = JsonUtils.fromJson(result, type);
                                if (response != null && response.getCode() == 0 && response.getResult() != null && !TextUtils.isEmpty(response.getResult().getUrl())) {
                                    String url = response.getResult().getUrl();
                                    // The cache manager picks the local destination for this url;
                                    // the overload then compares that path's folder with any
                                    // cached copy.
                                    String destFile = AudioCacheManager.getInstance().getDownloadPath(url);
                                    downloadAudioFile(id, url, destFile, callback);
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onFail(-503, "network error.");
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (callback != null) {
                                callback.onFail(-503, "network error.");
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
        }
    }

    /**
     * Reports success right away when the url is already cached in destPath's folder (the SDK's
     * download cache, or the folder a game gives). Otherwise the callback is
     * registered only after the SDK accepts the download. An empty url or destPath, or a rejected
     * request, gives -501.
     */
    public void downloadAudioFile(String id, String url, String destPath, IAudioDownloadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        String localFileName = AudioCacheManager.getInstance().getCachedPath(url);
        if (!TextUtils.isEmpty(localFileName) && new File(localFileName).getParent().equals(new File(destPath).getParent())) {
            if (callback != null) {
                callback.onSuccess(id, localFileName);
            }
        } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(destPath) &&
                OneVoiceSDK.getInstance().downloadRecordedFilePlatform(mPlatformType, url, destPath, -1)
                        == WMRTCErrorCode.Success) {
            // Stored only after the SDK accepts the request, under destPath, which is where the
            // download-complete event looks.
            mDownloadCallback.put(destPath, new Pair<String, IAudioDownloadCallback>(id, callback));
        } else {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
        }
    }

    /**
     * roomType becomes the second GMERoomInfo argument. The callback is stored before the join so
     * the enter event can find it; the join's return value is only logged, so a rejected join is
     * not reported here.
     */
    public void enterAudioRoom(String roomId, int roomType, IAudioRoomCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        GMERoomInfo roomInfo = new GMERoomInfo(roomId, roomType);
        mRoomStatusCallback = callback;
        Logger.e(TAG, "OneVoiceSDK.getInstance().joinRoomPlatform(PlatformType.WMRTCGME, roomInfo, null) = "
                + String.valueOf(OneVoiceSDK.getInstance().joinRoomPlatform(mPlatformType, roomInfo, null)));
    }

    /**
     * Not gated by mIsInit; the outcome arrives as the exit event, which releases the room
     * callback.
     */
    public void exitAudioRoom() {
        OneVoiceSDK.getInstance().leaveRoomPlatform(mPlatformType, null);
    }

    /**
     * Forwarded directly to the SDK on the current platform, with no init check; resume does the
     * same.
     */
    public void pause() {
        OneVoiceSDK.getInstance().pause(mPlatformType);
    }

    /**
     * An empty path gives -501 and an SDK rejection gives -502. The callback is set before the
     * call so an early completion event can still reach it, and it is removed again if the call is
     * rejected.
     */
    public void playAudioFile(String filePath, IAudioPlayCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            mPlayCallback = callback;
            WMRTCErrorCode result = OneVoiceSDK.getInstance().playRecordedFilePlatform(mPlatformType, filePath);
            if (result != WMRTCErrorCode.Success) {
                if (callback != null) {
                    callback.onFail(-502, "invoke failed.");
                }
                mPlayCallback = null;
            }
        } else {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
        }
    }

    /**
     * Both an empty url and an SDK rejection give -501. Source and target language are both
     * Simplified Chinese, and the callback is stored under the url only after the SDK accepts the
     * request.
     */
    public void recognizeAudioUrl(String url, IAudioRecognizeCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        if (!TextUtils.isEmpty(url) && OneVoiceSDK.getInstance().speechToTextPlatform(mPlatformType, url,
                LanguageType.CHINESE_SIMPLE, LanguageType.CHINESE_SIMPLE, -1)
                == WMRTCErrorCode.Success) {
            mUploadRecognizeCallback.put(url, callback);
        } else {
            if (callback != null) {
                callback.onFail(-501, "recognizeAudioUrl fail");
            }
        }
    }

    public void resume() {
        OneVoiceSDK.getInstance().resume(mPlatformType);
    }

    /**
     * Returns the speaker state read back from the SDK, where 1 means enabled, rather than the
     * requested value. It returns false without touching the SDK when not initialised.
     */
    public boolean setLoudspeakerEnable(boolean enable) {
        if (!mIsInit) {
            return false;
        }
        OneVoiceSDK.getInstance().setupEnableSpeaker(mPlatformType, enable);
        return OneVoiceSDK.getInstance().getEnableSpeakerWithPlatform(mPlatformType) == 1;
    }

    /**
     * Enabling asks for record permission first. It succeeds only if at least one permission
     * passed and the SDK then reports the mic as on; otherwise the result is -504. Disabling calls
     * the SDK directly and never notifies the callback.
     */
    public void setMicEnable(Activity activity, boolean enable, IAudioMicCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        if (enable) {
            PermissionManager.getInstance().requestRecordPermission(activity, new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                    if (passed.size() > 0) {
                        OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, true);
                        boolean allow = OneVoiceSDK.getInstance().getEnableMicWithPlatform(mPlatformType);
                        if (allow) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onFail(-504, "has no permissions.");
                    }
                }
            });
        } else {
            OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, false);
        }
    }

    /**
     * The SDK receives the app context, the mapped platform, app id and key, the uid and the given
     * appId as strings, the debug flag and the event listener. The outcome arrives through
     * IInitCallback.
     */
    public void setPlatformInit(long appId, int channelType) {
        PlatformType platformType = getPlatformType(channelType);
        OneVoiceSDK.getInstance().setPlatform(
                SdkConfig.getInstance().getAppContext(), platformType,
                SdkConfig.getInstance().getAppId(), SdkConfig.getInstance().getAppKey(),
                SdkConfig.getInstance().getUid() + "", appId + "",
                DebugManager.getInstance().isDebugMode(SdkConfig.getInstance().getAppContext()),
                new IInitCallback() {
                    @Override
                    public void onSuccess() {
                        mIsInit = true;
                        Logger.e(TAG, "setPlatformInit onSuccess ");
                    }

                    @Override
                    public void onFailed(String s) {
                        Logger.e(TAG, "setPlatformInit onFailed s = " + s);
                        mIsInit = false;
                        // A failed init also drops any callbacks still pending from an earlier
                        // session.
                        unregisterAudioSubDispatcher();
                    }
                }, dispatcherBase);
        // Assigned whatever the init outcome, so later calls target the requested platform even
        // after a failure.
        mPlatformType = platformType;
    }

    /**
     * Builds the save path from the current time, waits for record permission, then needs
     * applyTranslationKeyPlatform to succeed (otherwise -501). The translate flag chooses
     * streaming recognition or plain recording, and the callback is stored only if that start call
     * succeeds (otherwise -502). Denied permission gives -504.
     */
    public void startRecording(Activity activity, final boolean translate, IAudioRecordCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        long nowTime = System.currentTimeMillis();
        final String savePath = AudioCacheManager.getInstance().getRecordPath(nowTime + PTT_SUFFIX);
        PermissionManager.getInstance().requestRecordPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                if (passed.size() > 0) {
                    WMRTCErrorCode wmrtcErrorCode = OneVoiceSDK.getInstance().applyTranslationKeyPlatform(mPlatformType);
                    if (wmrtcErrorCode != WMRTCErrorCode.Success) {
                        if (callback != null) {
                            callback.onFail(-501, "invoke failed.");
                        }
                        return;
                    }
                    // With translate on, the callback receives onProgress events and a final
                    // onComplete; without it, only the record-complete event.
                    if (translate) {
                        wmrtcErrorCode = OneVoiceSDK.getInstance().startRecordingWithStreamingRecognition(
                                mPlatformType, savePath,
                                LanguageType.CHINESE_SIMPLE, LanguageType.CHINESE_SIMPLE);
                        if (wmrtcErrorCode != WMRTCErrorCode.Success || TextUtils.isEmpty(savePath)) {
                            if (callback != null) {
                                callback.onFail(-502, "invoke failed.");
                            }
                        } else {
                            // Storing the callback replaces any earlier recording callback, which
                            // then receives no result.
                            mRecordingCallback = callback;
                        }
                    } else {
                        wmrtcErrorCode = OneVoiceSDK.getInstance().startRecording(mPlatformType, savePath);
                        if (wmrtcErrorCode != WMRTCErrorCode.Success || TextUtils.isEmpty(savePath)) {
                            if (callback != null) {
                                callback.onFail(-502, "invoke failed.");
                            }
                        } else {
                            mRecordingCallback = callback;
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(-504, "permission denied.");
                    }
                }
            }
        });
    }

    /**
     * Cancelling tells the recording callback -502 "cancel" and releases it. A normal stop keeps
     * the callback so the record-complete event can deliver the file path.
     */
    public void stopRecording(boolean cancel) {
        if (cancel) {
            OneVoiceSDK.getInstance().cancelRecording(mPlatformType);
            if (mRecordingCallback != null) {
                mRecordingCallback.onFail(-502, "cancel");
                mRecordingCallback = null;
            }
        } else {
            OneVoiceSDK.getInstance().stopRecordingPlatform(mPlatformType);
        }
    }

    /**
     * Releases the SDK platform, closes the init gate and drops all pending callbacks.
     */
    public void unsetPlatform() {
        OneVoiceSDK.getInstance().unsetPlatform(mPlatformType);
        mIsInit = false;
        unregisterAudioSubDispatcher();
    }

    /**
     * The SDK call comes before the path check, so an empty path is still sent to the SDK; if the
     * SDK accepts it, the caller gets -501 and nothing is registered.
     */
    public void uploadAudioFile(String id, String filePath, IAudioUploadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }
        WMRTCErrorCode result = OneVoiceSDK.getInstance().uploadRecordedFilePlatform(mPlatformType, filePath, -1);
        if (result != WMRTCErrorCode.Success) {
            if (callback != null) {
                callback.onFail(-502, "invoke failed.");
            }
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                // Keyed by filePath for the upload-complete event; the id is kept for the success
                // report and the server notice.
                mUploadCallback.put(filePath, new Pair<String, IAudioUploadCallback>(id, callback));
            } else {
                if (callback != null) {
                    callback.onFail(-501, "params error.");
                }
            }
        }
    }
}
