// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: it puts an object by HTTP PUT
// into the target directory url it is given (Authorization and Content-MD5 when the upload is
// signed) and gets one by GET, over OkHttp on its own worker threads, and reports through
// CosTaskCallBack on those threads. Size limits are in bytes; codes: the HTTP status, -1 for an
// I/O error, -2 for a file over its limit.
package com.wpsdk.cos.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wpsdk.cos.api.request.DownloadRequestParam;
import com.wpsdk.cos.api.request.UploadRequestParam;
import com.wpsdk.cos.api.result.UploadResult;
import com.wpsdk.cos.api.result.UploadVideoResult;
import com.wpsdk.cos.config.AppConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosManager {

    private static final CosManager INSTANCE = new CosManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "cos-transfer");
        thread.setDaemon(true);
        return thread;
    });
    private final OkHttpClient client = new OkHttpClient();
    private final AtomicInteger names = new AtomicInteger();
    private AppConfig appConfig;
    private String domain;
    private int imageMaxSize;
    private int videoMaxSize;
    private int fileMaxSize;
    private boolean logDebug;

    public static CosManager getInstance() {
        return INSTANCE;
    }

    public boolean initAppConfig(Context context, AppConfig config) {
        if (config == null || TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(config.getAppKey())) {
            return false;
        }
        appConfig = config;
        return true;
    }

    public boolean isInitSDK() {
        return appConfig != null;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setImageMaxSize(int imageMaxSize) {
        this.imageMaxSize = imageMaxSize;
    }

    public void setVideoMaxSize(int videoMaxSize) {
        this.videoMaxSize = videoMaxSize;
    }

    public void setFileMaxSize(int fileMaxSize) {
        this.fileMaxSize = fileMaxSize;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    public void uploadFile(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callBack) {
        upload(param, new File(filePath), null, fileMaxSize, new UploadResult(), callBack);
    }

    public void uploadFile(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callBack) {
        upload(param, null, data, fileMaxSize, new UploadResult(), callBack);
    }

    public void uploadImage(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callBack) {
        upload(param, new File(filePath), null, imageMaxSize, new UploadResult(), callBack);
    }

    public void uploadImage(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callBack) {
        upload(param, null, data, imageMaxSize, new UploadResult(), callBack);
    }

    /** No frame of the video can be taken here, so the cover is left empty. */
    public void uploadVideo(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadVideoResult> callBack) {
        UploadVideoResult result = new UploadVideoResult();
        result.videoCover = "";
        upload(param, new File(filePath), null, videoMaxSize, result, callBack);
    }

    /** GETs the url, with the cut rule as its query when there is one. */
    public void downloadBytes(Context context, DownloadRequestParam param, String url, String cutRule, CosTaskCallBack<byte[]> callBack) {
        String target = TextUtils.isEmpty(cutRule) || url == null ? url : url + (url.contains("?") ? "&" : "?") + cutRule;
        download(target, null, callBack);
    }

    /** GETs the url into the file, then reports the file's path. */
    public void downloadFile(Context context, DownloadRequestParam param, String url, String filePath, CosTaskCallBack<String> callBack) {
        download(url, filePath, callBack);
    }

    private <R extends UploadResult> void upload(UploadRequestParam param, File file, byte[] data, int maxSize,
                                                 R result, CosTaskCallBack<R> callBack) {
        executor.execute(() -> {
            try {
                if (TextUtils.isEmpty(param.getAbsolutePath())) {
                    callBack.onFail(-1, "no upload path");
                    return;
                }
                if (file != null && !file.isFile()) {
                    callBack.onFail(-1, "no such file: " + file);
                    return;
                }
                long length = file != null ? file.length() : data.length;
                if (maxSize > 0 && length > maxSize) {
                    callBack.onFail(-2, "size " + length + " is over the limit " + maxSize);
                    return;
                }
                String name = param.getUniFileName();
                if (TextUtils.isEmpty(name)) {
                    String source = file == null ? "" : file.getName();
                    name = param.getUid() + "_" + System.currentTimeMillis() + "_" + names.incrementAndGet()
                            + (source.contains(".") ? source.substring(source.lastIndexOf('.')) : "");
                }
                String url = param.getAbsolutePath() + "/" + name;
                String type = URLConnection.guessContentTypeFromName(name);
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                Request.Builder request = new Request.Builder().url(url)
                        .put(file != null ? RequestBody.create(mediaType, file) : RequestBody.create(mediaType, data));
                if (!TextUtils.isEmpty(param.getTmpSecret())) {
                    request.header("Authorization", param.getTmpSecret());
                }
                if (param.getFileCommonInfo() != null) {
                    request.header("Content-MD5", param.getFileCommonInfo().getFileBase64());
                }
                log("PUT " + url + " (" + length + " bytes)");
                String etag;
                try (Response response = client.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) {
                        callBack.onFail(response.code(), response.body().string());
                        return;
                    }
                    etag = response.header("ETag", "");
                }
                String cdnHost = param.getRuleConfig() == null ? null : param.getRuleConfig().getCndHost();
                result.accessUrl = TextUtils.isEmpty(cdnHost) ? url : "https://" + cdnHost + HttpUrl.get(url).encodedPath();
                result.isUploadUrl = 1;
                result.jsonInfo = new JSONObject().put("name", name).put("size", length)
                        .put("mimeType", mediaType.toString()).put("etag", etag).toString();
                callBack.onProgress(length, length);
            } catch (Exception e) {
                callBack.onFail(-1, String.valueOf(e));
                return;
            }
            callBack.onSuccess(result);
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void download(String url, String filePath, CosTaskCallBack<T> callBack) {
        executor.execute(() -> {
            byte[] bytes;
            try {
                log("GET " + url);
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        callBack.onFail(response.code(), response.body().string());
                        return;
                    }
                    bytes = response.body().bytes();
                }
                if (filePath != null) {
                    try (FileOutputStream out = new FileOutputStream(filePath)) {
                        out.write(bytes);
                    }
                }
                callBack.onProgress(bytes.length, bytes.length);
            } catch (Exception e) {
                callBack.onFail(-1, String.valueOf(e));
                return;
            }
            callBack.onSuccess((T) (filePath != null ? filePath : bytes));
        });
    }

    private void log(String message) {
        if (logDebug) {
            Log.d("CosManager", message);
        }
    }
}
