package com.wpsdk.voicesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.TMG.ITMGContext;
import com.wpsdk.voicesdk.impl.gme.GMERoomInfo;
import com.wpsdk.voicesdk.interfaces.IInitCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Stand-in for the maker's voice SDK (a wrapper over voice engines such as Tencent GME), not the
 * real engine: there is no microphone, speaker or voice service here. It keeps its state, writes a
 * small file where the engine would record one, keeps uploaded files in a folder of the app's
 * cache that plays the voice service's storage, and sends the engine's events on the main thread
 * with the path, file id or url it was given.
 */
public class OneVoiceSDK {

    private static final int ERROR = 1;
    private static final OneVoiceSDK INSTANCE = new OneVoiceSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITMGContext.ITMGDelegate events;
    private Context context;
    private String openId;
    private String recordingPath;
    private boolean streaming;
    private String roomId;
    private boolean micEnabled;
    private boolean speakerEnabled = true;
    private boolean paused;

    public static OneVoiceSDK getInstance() {
        return INSTANCE;
    }

    public void setPlatform(Context context, PlatformType platform, String gameId, String gameKey, String openId,
                            String appId, boolean debug, final IInitCallback callback, ITMGContext.ITMGDelegate events) {
        final boolean ok = context != null && !TextUtils.isEmpty(appId) && events != null;
        if (ok) {
            this.context = context.getApplicationContext();
            this.openId = openId;
            this.events = events;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed("context, appId and event delegate are required");
                }
            }
        });
    }

    public void unsetPlatform(PlatformType platform) {
        cancelRecording(platform);
        roomId = null;
        micEnabled = false;
        events = null;
    }

    public WMRTCErrorCode applyTranslationKeyPlatform(PlatformType platform) {
        return events == null ? WMRTCErrorCode.NotInit : WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode applyMessageKeyPlatform(PlatformType platform, GMERoomInfo roomInfo) {
        return events == null ? WMRTCErrorCode.NotInit : WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode startRecording(PlatformType platform, String path) {
        return record(path, false);
    }

    public WMRTCErrorCode startRecordingWithStreamingRecognition(PlatformType platform, String path,
                                                                 LanguageType from, LanguageType to) {
        return record(path, true);
    }

    private WMRTCErrorCode record(String path, boolean streaming) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        if (TextUtils.isEmpty(path) || recordingPath != null) {
            return WMRTCErrorCode.InvalidParam;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // What is "said" is the file's text, so recognition can read it back.
            Files.write(file.toPath(), ("voice message " + file.getName()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return WMRTCErrorCode.Failed;
        }
        recordingPath = path;
        this.streaming = streaming;
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode stopRecordingPlatform(PlatformType platform) {
        if (recordingPath == null) {
            return WMRTCErrorCode.InvalidParam;
        }
        String path = recordingPath;
        recordingPath = null;
        String text = read(new File(path));
        if (streaming) {
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING,
                    result(0).putExtra("file_path", path).putExtra("text", text));
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
                    result(0).putExtra("file_path", path).putExtra("text", text));
        } else {
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE,
                    result(0).putExtra("file_path", path));
        }
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode cancelRecording(PlatformType platform) {
        if (recordingPath != null) {
            new File(recordingPath).delete();
            recordingPath = null;
        }
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode playRecordedFilePlatform(PlatformType platform, String path) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return WMRTCErrorCode.InvalidParam;
        }
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, result(0).putExtra("file_path", path));
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode uploadRecordedFilePlatform(PlatformType platform, String path, int timeout) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        String fileId = "ptt://" + UUID.randomUUID().toString().replace("-", "");
        Intent data = new Intent().putExtra("file_path", path);
        try {
            Files.copy(new File(path).toPath(), stored(fileId).toPath(), StandardCopyOption.REPLACE_EXISTING);
            data.putExtra("result", 0).putExtra("file_id", fileId);
        } catch (IOException | RuntimeException e) {
            data.putExtra("result", ERROR).putExtra("error_info", "upload failed: " + e);
        }
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data);
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode downloadRecordedFilePlatform(PlatformType platform, String url, String destPath, int timeout) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        Intent data = new Intent().putExtra("file_path", destPath).putExtra("file_id", url);
        try {
            File dest = new File(destPath);
            dest.getParentFile().mkdirs();
            Files.copy(stored(url).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            data.putExtra("result", 0);
        } catch (IOException | RuntimeException e) {
            data.putExtra("result", ERROR).putExtra("error_info", "no such file: " + url);
        }
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, data);
        return WMRTCErrorCode.Success;
    }

    /** Recognises a file id of the voice service, or a local file path. */
    public WMRTCErrorCode speechToTextPlatform(PlatformType platform, String fileId, LanguageType from, LanguageType to,
                                               int timeout) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        File file = new File(String.valueOf(fileId));
        if (!file.isFile() && String.valueOf(fileId).startsWith("ptt://")) {
            file = stored(fileId);
        }
        Intent data = new Intent().putExtra("file_id", fileId);
        if (file.isFile()) {
            data.putExtra("result", 0).putExtra("text", read(file));
        } else {
            data.putExtra("result", ERROR).putExtra("error_info", "no such file: " + fileId);
        }
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, data);
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode joinRoomPlatform(PlatformType platform, GMERoomInfo roomInfo, Object extra) {
        if (events == null) {
            return WMRTCErrorCode.NotInit;
        }
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.roomId)) {
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
                    result(ERROR).putExtra("error_info", "no room id"));
            return WMRTCErrorCode.InvalidParam;
        }
        roomId = roomInfo.roomId;
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(0));
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
                new Intent().putExtra("event_id", 1).putExtra("user_list", new String[]{openId}));
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE,
                new Intent().putExtra("AllUser", 1).putExtra("AccUser", 1).putExtra("ProxyUser", 0));
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode leaveRoomPlatform(PlatformType platform, Object extra) {
        if (roomId == null) {
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
                    result(ERROR).putExtra("error_info", "not in a room"));
            return WMRTCErrorCode.InvalidParam;
        }
        roomId = null;
        send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(0));
        return WMRTCErrorCode.Success;
    }

    public void pause(PlatformType platform) {
        paused = true;
    }

    public void resume(PlatformType platform) {
        paused = false;
    }

    public void setupEnableMic(PlatformType platform, boolean enable) {
        if (events == null) {
            return;
        }
        boolean changed = micEnabled != enable;
        micEnabled = enable;
        if (changed && roomId != null) {
            send(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE,
                    new Intent().putExtra("AudioStreams", enable ? 1 : 0));
        }
    }

    public boolean getEnableMicWithPlatform(PlatformType platform) {
        return micEnabled;
    }

    public void setupEnableSpeaker(PlatformType platform, boolean enable) {
        if (events != null) {
            speakerEnabled = enable;
        }
    }

    public int getEnableSpeakerWithPlatform(PlatformType platform) {
        return speakerEnabled ? 1 : 0;
    }

    /** Where the voice service keeps an uploaded file. */
    private File stored(String fileId) {
        if (TextUtils.isEmpty(fileId) || !fileId.startsWith("ptt://")) {
            throw new IllegalArgumentException("not a file id of this service: " + fileId);
        }
        File dir = new File(context.getCacheDir(), "voice-service");
        dir.mkdirs();
        return new File(dir, fileId.substring("ptt://".length()).replaceAll("[^0-9A-Za-z]", "_"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static Intent result(int code) {
        return new Intent().putExtra("result", code);
    }

    private void send(final ITMGContext.ITMG_MAIN_EVENT_TYPE type, final Intent data) {
        final ITMGContext.ITMGDelegate target = events;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.OnEvent(type, data);
                }
            }
        });
    }
}
