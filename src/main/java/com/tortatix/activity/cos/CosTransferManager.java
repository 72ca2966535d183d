/*
 * Uploads images, files, byte arrays and videos to COS through the wpsdk CosManager and downloads
 * them back, with CosUploader supplying urls, per-business path rules and signature uploads.
 * Unsigned uploads check their input and the game user, fetch an upload url, build an
 * UploadRequestParam from the business type's path rule and upload, and may then send a put-asset
 * request for the access url. downloadBean resolves a url directly, by business type or by uuid
 * lookup. downloadImage goes through CosRequestQueue and CacheManager, holding the queue thread on
 * a CountDownLatch until the result is posted. Picker methods request permission, open MediaPicker
 * and feed the upload paths.
 */
package com.tortatix.activity.cos;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosDownloadBean;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.bean.open.CosUploadPathRule;
import com.tortatix.activity.bean.open.CosUploadSignatureBean;
import com.tortatix.activity.bean.open.DownloadResult;
import com.tortatix.activity.cache.CacheManager;
import com.tortatix.activity.callback.AssetCallback;
import com.tortatix.activity.callback.AssetCallbackExtended;
import com.tortatix.activity.cos.callback.ICosDownloadCallback;
import com.tortatix.activity.cos.callback.ICosGetUploadUrlCallback;
import com.tortatix.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.cos.callback.ICosUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoParamCallback;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.media.MediaPicker;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.media.scanner.MediaType;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.net.CosRequestQueue;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.utils.DownloadFileUtils;
import com.tortatix.activity.utils.FileUtils;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.wpsdk.cos.api.CosManager;
import com.wpsdk.cos.api.CosTaskCallBack;
import com.wpsdk.cos.api.request.DownloadRequestParam;
import com.wpsdk.cos.api.request.FileCommonInfo;
import com.wpsdk.cos.api.request.UploadRequestParam;
import com.wpsdk.cos.api.result.UploadResult;
import com.wpsdk.cos.api.result.UploadVideoResult;
import com.wpsdk.cos.config.RuleConfig;
import com.google.gson.reflect.TypeToken;
import com.wpsdk.permission.newapi.PermissionUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The instance's own state is just the two fields below, and both are set once at construction.
 * Requests on any thread therefore share the same CosUploader and the same empty byte array.
 * Per-request data lives only in method parameters and in the anonymous callbacks that capture
 * them.
 */
public class CosTransferManager {
    /**
     * A shared zero-length array is handed to download callbacks whenever the result is delivered
     * as a file path, so onSuccess receives non-null data even when the bytes were written to disk
     * instead.
     */
    private final byte[] emptyBytes = new byte[0];
    /**
     * Every route uses this helper to get upload urls, resolve download urls by business type,
     * look up path rules (host and bucket ACL), convert a path rule to a RuleConfig, and run the
     * signature uploads.
     */
    private CosUploader cosUploader;
    /**
     * The constructor is private, so InstanceHolder is the only place an instance is created, and
     * the CosUploader is created together with it.
     */
    private CosTransferManager() {
        cosUploader = new CosUploader();
    }

    /**
     * Uses the holder idiom: the JVM initializes InstanceHolder on the first call to this method,
     * so the single instance is created lazily and without explicit locking.
     */
    public static CosTransferManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns a parameter object only when bucketAcl is 1 and a game user is known, filling in the
     * user's uid, the business folder and the ACL. The two constructor arguments are empty
     * strings. In every other case it returns null, and that null is what CosManager receives.
     * Example: bucketAcl 1 with a user gives a param whose uid is the user's. bucketAcl 0, which
     * downloadImage and downloadBeanDefault start with, gives null.
     */
    private DownloadRequestParam buildDownloadParam(Context ctx, int bucketAcl, String businessFolder) {
        if (bucketAcl == 1 && GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx) != null) {
            DownloadRequestParam.Builder builder = new DownloadRequestParam.Builder("", "");
            // The user is fetched again here instead of reusing the value checked in the
            // condition, so the uid comes from a second lookup on the holder.
            builder.setUid(GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx).getUid())
                    .setBusinessFolder(businessFolder)
                    .setBucketAcl(bucketAcl);
            return builder.build();
        }
        return null;
    }

    /**
     * Cache-backed download behind downloadImage. withTail decides whether the bean's cutRule
     * reaches the COS download when the queue returns an empty result. bucketAcl is only forwarded
     * to buildDownloadParam. The method calls itself at most once, after resolving a url from
     * business type and file name. At that point it passes withTail and bucketAcl derived from the
     * bean and the path rule rather than the caller's values.
     */
    private void downloadBeanCached(Context ctx, CosDownloadBean cosDownloadBean, boolean withTail, int bucketAcl, ICosDownloadCallback callback) {
        if(cosDownloadBean == null) {
            Logger.e("UploadAndDownloadManager bean is null.");
            if(callback != null) {
                // With no bean there is no uuid to report, so the failure carries an empty uuid.
                callback.onFail("", -501, "bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is null.");
            if(callback != null) {
                callback.onFail(cosDownloadBean.uuid, -501, "context is null.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager bean.url = " + cosDownloadBean.url);
        // The request is unusable when url and uuid are both empty and either businessType or
        // customFileName is missing. Example: url "", uuid "", businessType "x", customFileName ""
        // fails here with -501. The same bean with customFileName "n" moves on to the next branch.
        if(TextUtils.isEmpty(cosDownloadBean.url) && TextUtils.isEmpty(cosDownloadBean.uuid)
                && (TextUtils.isEmpty(cosDownloadBean.businessType) || TextUtils.isEmpty(cosDownloadBean.customFileName))) {
            Logger.e("UploadAndDownloadManager params error : bean.url = " + cosDownloadBean.url + ", bean.uuid = " + cosDownloadBean.uuid + ", bean.businessType = " + cosDownloadBean.businessType);
            if(callback != null) {
                callback.onFail(cosDownloadBean.uuid, -501, "params error.");
            }
        } else if(TextUtils.isEmpty(cosDownloadBean.url) && !TextUtils.isEmpty(cosDownloadBean.businessType)
                && !TextUtils.isEmpty(cosDownloadBean.customFileName)) {
            // This branch is taken when url is empty and both businessType and customFileName are
            // set, even if a uuid is also present. So a business-type lookup wins over the queue's
            // uuid lookup.
            Logger.d("UploadAndDownloadManager downloadImage getDownloadUrl.");
            cosUploader.getDownloadUrl(ctx, cosDownloadBean.businessType, cosDownloadBean.customFileName, cosDownloadBean.pathPrefix,
                    new CosUploader.DownloadUrlCallback() {
                        @Override
                        public void onUrlReady(String downloadUrl) {
                            // An empty resolved url ends the request here with -501, and no queue
                            // request is made.
                            if (TextUtils.isEmpty(downloadUrl)) {
                                if (callback != null) {
                                    callback.onFail(cosDownloadBean.uuid, -501, "getDownloadUrl error.");
                                }
                                return;
                            }
                            // The resolved url is written into the caller's own bean, not a copy.
                            // With url now set and marked as a download address, the re-entry
                            // skips this branch and the queue downloads that url without a uuid
                            // lookup. withTail then follows cutRule, and bucketAcl comes from the
                            // business type's path rule instead of the value given to this call.
                            cosDownloadBean.url = downloadUrl;
                            cosDownloadBean.downUrlAddress = true;
                            downloadBeanCached(ctx, cosDownloadBean, !TextUtils.isEmpty(cosDownloadBean.cutRule), cosUploader.getPathRule(cosDownloadBean.businessType).getBucketAcl(), callback);
                        }
                    });
        } else if (!cosDownloadBean.downUrlAddress && GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx) == null) {
            // The queue's lookup by uuid is signed with the user's uid.
            if (callback != null) {
                // Beans whose downUrlAddress is false need a game user even when they carry a url.
                // Only a url produced by getDownloadUrl above, which sets the flag, skips this
                // check.
                callback.onFail(cosDownloadBean.uuid, -501, "gameUserInfo is empty.");
            }
        } else {
            // The latch has one count and travels into the cache and COS callbacks. Each of
            // notifyDownloadSuccess and notifyDownloadFail counts it down, which releases the wait
            // in onSuccess below.
            final CountDownLatch latch = new CountDownLatch(1);
            Logger.d("UploadAndDownloadManager CosRequestQueue request start.");
            // The queue's result string decides the cache key. On a cache miss, the string from
            // the cache's onFailure becomes the resultUrl that downloadImageFromCos downloads
            // directly.
            CosRequestQueue.getInstance().request(cosDownloadBean, new CosRequestQueue.DownloadCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.d("UploadAndDownloadManager ImageCacheManager onSuccess. result = " + result);
                    // When the queue returns a non-empty result, that result is the cache key and
                    // cutRule stays empty.
                    String cacheKey = result;
                    String cutRule = "";
                    // Only an empty result falls back to the bean's url, then to customFileName.
                    // Only in this case is the bean's cutRule applied, and only when withTail is
                    // true. Example: result "", url "u", withTail true, cutRule "c" gives key "u"
                    // and cutRule "c". Result "r" gives key "r" with no cutRule.
                    if (TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(cosDownloadBean.url)) {
                            cacheKey = cosDownloadBean.url;
                        } else {
                            cacheKey = cosDownloadBean.customFileName;
                        }
                        if (withTail && !TextUtils.isEmpty(cosDownloadBean.cutRule)) {
                            cutRule = cosDownloadBean.cutRule;
                        }
                    }
                    final String finalKey = cacheKey;
                    final String finalCutRule = cutRule;
                    // A cache hit answers immediately with what the cache holds. A miss downloads
                    // from COS and stores the bytes under finalKey.
                    CacheManager.getInstance().getCache(finalKey, new AssetCallback() {
                        @Override
                        public void onFailure(String url) {
                            Logger.d("UploadAndDownloadManager ImageCacheManager onFail. url = " + url + ", bean.url = " + cosDownloadBean.url);
                            // finalKey is used as the cache key when the downloaded bytes are
                            // saved. The url given to onFailure is the address to fetch, or empty,
                            // which sends downloadImageFromCos down its business-type route.
                            downloadImageFromCos(ctx, finalKey, cosDownloadBean.uuid, url, cosDownloadBean.businessType, cosDownloadBean.customFileName, finalCutRule, cosDownloadBean.pathPrefix, bucketAcl, cosDownloadBean.needFilePath, callback, latch);
                        }

                        @Override
                        public void onSuccess(String key, String filePath, byte[] data) {
                            Logger.d("UploadAndDownloadManager ImageCacheManager onSucceed.");
                            notifyDownloadSuccess(callback, cosDownloadBean.uuid, filePath, data, latch);
                        }
                    });
                    // Keep the request thread waiting until the result has been delivered.
                    try {
                        Logger.e("UploadAndDownloadManager countDownLatch await ---- thread name = " + Thread.currentThread().getName());
                        // The wait ends as soon as either notify method counts the latch down, or
                        // after 10 seconds. After a timeout the queue thread moves on, but the COS
                        // callbacks can still deliver a result later. An interrupt also ends the
                        // wait, and nothing further is done about it.
                        latch.await(10L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // A queue failure reports -503 through the main handler, the same as every
                    // other result on this route.
                    notifyDownloadFail(callback, cosDownloadBean.uuid, -503, "network request error", latch);
                }
            });
        }
    }

    /**
     * Uploads a local file through CosManager.uploadFile for the unsigned branch of
     * uploadBeanWithSignature. uuid is only used for reporting and for the later put-asset
     * request. uniFileName goes into the upload param. uploadUrl, when non-empty, replaces the url
     * returned by getCosUploadUrl, although that url is still requested first.
     */
    private void uploadFileToCos(final Context ctx, final String filePath, final String businessType, final String uniFileName,
                                 final String uploadUrl, String uuid, final ICosUploadCallback callback) {
        // The game user is needed before any network call, because its uid goes into the upload
        // param built later.
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadFile : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadFile getCosUploadUrl filePath start.");
        this.cosUploader.getCosUploadUrl(ctx, businessType, new ICosGetUploadUrlCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(uuid, code, "CosManager.uploadFile getCosUploadUrl onFail, msg : " + msg);
                }
            }

            @Override
            public void onSuccess(String url) {
                // The upload fails here only when both urls are empty. Example: url "", uploadUrl
                // "b" continues with "b". url "a", uploadUrl "" continues with "a".
                if (TextUtils.isEmpty(url)&&TextUtils.isEmpty(uploadUrl)) {
                    if (callback != null) {
                        callback.onFail(uuid, -503, "CosManager.uploadFile getCosUploadUrl url is empty. ");
                    }
                    return;
                }
                Logger.d("UploadAndDownloadManager uploadFile getCosUploadUrl onSuccess. url = " + url+", pathPrefix = " + uploadUrl);
                // The business type's path rule supplies the host combined with the base url, the
                // bucket ACL and the RuleConfig for this upload.
                CosUploadPathRule pathRule = cosUploader.getPathRule(businessType);
                String baseUrl =url;
                if (!TextUtils.isEmpty(uploadUrl)) {
                    baseUrl = uploadUrl;
                }
                Logger.d("UploadAndDownloadManager uploadFile filePath start.");
                // Empty tmpSecret and fileBase64 and a length of 0 mean buildUploadParam sets no
                // signature and no FileCommonInfo on this unsigned route. The absolute path is
                // built by cosUploader from the rule's host and the chosen base url.
                CosManager.getInstance().uploadFile(ctx, buildUploadParam(businessType, gameUserInfo, uniFileName, "",  cosUploader.buildUrl(pathRule.getHost(), baseUrl), "", 0, pathRule.getBucketAcl(), cosUploader.toRuleConfig(pathRule)), filePath, new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        Logger.d("UploadAndDownloadManager CosManager uploadFile onSuccess uploadResult = " + uploadResult);
                        // tempUrl stays empty when the result is null or has no access url, and
                        // onSuccess is still called with that empty string.
                        String tempUrl = "";
                        if(uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                            Logger.d("UploadAndDownloadManager uploadFile uploadResult.accessUrl = " + uploadResult.accessUrl);
                            tempUrl = uploadResult.accessUrl;
                        }
                        Logger.d("UploadAndDownloadManager CosManager uploadFile tempUrl = " + tempUrl);
                        if(callback != null) {
                            // The caller hears of success before the put-asset request is sent.
                            // The outcome of that request is only logged and never changes what
                            // the caller was told.
                            callback.onSuccess(uuid, tempUrl);
                        }
                        if (uploadResult != null) {
                            Logger.d("UploadAndDownloadManager CosManager uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
                            // The put-asset request is sent only when a uuid is known and the
                            // result flags isUploadUrl as 1. It carries the uuid, the new access
                            // url and the business type.
                            if (!TextUtils.isEmpty(uuid) && uploadResult.isUploadUrl == 1) {
                                CosRequestFactory.putAssetRequest(ctx, uuid, tempUrl, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The response is read as a BaseHttpResponse, and only
                                        // code 0 is logged as success. Parse failures, other codes
                                        // and network errors are all just logged.
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.e("UploadAndDownloadManager uploadFile getUploadHttpEngine SUCCESS ");
                                        } else {
                                            Logger.e("UploadAndDownloadManager uploadFile getUploadHttpEngine FAIL ");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("UploadAndDownloadManager uploadFile getUploadHttpEngine onError ");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.d("UploadAndDownloadManager CosManager uploadFile onProgress complete = "
                                + complete + ", target = " + target + ", uuid = " + uuid);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.e("UploadAndDownloadManager CosManager uploadFile uploadResult onFail i = " + code + ", s = " + msg);
                        if (callback != null) {
                            callback.onFail(uuid, code, "CosManager.uploadFile onFail, cos : " + msg);
                        }
                    }
                });
            }
        });
    }
    /**
     * Image variant of uploadFileToCos, used by uploadAvatar, uploadMultiImages and
     * uploadBeanWithParams. It calls CosManager.uploadImage and also passes the result's jsonInfo
     * to the callback. The user check, url choice, path rule and follow-up put-asset request work
     * the same way.
     */
    private void uploadImageToCos(final Context ctx, final String filePath, final String businessType, final String uniFileName,
                                  final String uploadUrl, String uuid, final ICosUploadParamCallback callback) {
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadImage : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager CosManager uploadImage getCosUploadUrl filePath start.");
        this.cosUploader.getCosUploadUrl(ctx, businessType, new ICosGetUploadUrlCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(uuid, code, "CosManager.uploadImage getCosUploadUrl onFail, msg : " + msg);
                }
            }

            @Override
            public void onSuccess(String url) {
                // As with files, only the case where both the fetched url and the caller's
                // uploadUrl are empty fails, with -503.
                if (TextUtils.isEmpty(url)&& TextUtils.isEmpty(uploadUrl)) {
                    if (callback != null) {
                        callback.onFail(uuid, -503, "CosManager.uploadImage getCosUploadUrl url is empty. ");
                    }
                    return;
                }
                Logger.d("UploadAndDownloadManager uploadImage getCosUploadUrl onSuccess. url = " + url+", pathPrefix = " +uploadUrl);
                CosUploadPathRule pathRule = cosUploader.getPathRule(businessType);
                String baseUrl = url;
                if (!TextUtils.isEmpty(uploadUrl)) {
                    baseUrl = uploadUrl;

                }
                Logger.d("UploadAndDownloadManager CosManager uploadImage filePath start.");
                // The param is built the same way as for files: no signature and no content hash,
                // with the host, ACL and rule config taken from the business type.
                CosManager.getInstance().uploadImage(ctx, buildUploadParam(businessType, gameUserInfo, uniFileName, "", cosUploader.buildUrl(pathRule.getHost(), baseUrl), "", 0, pathRule.getBucketAcl(),  cosUploader.toRuleConfig(pathRule)), filePath, new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        Logger.d("UploadAndDownloadManager uploadImage CosManager uploadImage onSuccess uploadResult = " + uploadResult);
                        String tempUrl = "";
                        String jsonString = "";
                        // jsonInfo is taken only together with a non-empty access url. So a result
                        // without an access url reports both the url and the json as empty
                        // strings.
                        if(uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                            tempUrl = uploadResult.accessUrl;
                            jsonString = uploadResult.jsonInfo;
                            Logger.d("UploadAndDownloadManager uploadImage uploadResult.accessUrl = " + uploadResult.accessUrl + ", jsonString = " + jsonString);
                        }
                        Logger.d("UploadAndDownloadManager CosManager uploadImage tempUrl" + uploadResult);
                        if(callback != null) {
                            callback.onSuccess(uuid, tempUrl, jsonString);
                        }
                        if (uploadResult != null) {
                            Logger.e("UploadAndDownloadManager CosManager uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
                            // Registration needs a non-empty uuid. Avatar uploads use the roleId,
                            // and album uploads use a generated id, so both normally qualify once
                            // isUploadUrl is 1.
                            if (!TextUtils.isEmpty(uuid) && uploadResult.isUploadUrl == 1) {
                                CosRequestFactory.putAssetRequest(ctx, uuid, tempUrl, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.e("UploadAndDownloadManager getUploadHttpEngine SUCCESS ");
                                        } else {
                                            Logger.e("UploadAndDownloadManager getUploadHttpEngine FAIL ");
                                        }
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("UploadAndDownloadManager getUploadHttpEngine onError ");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.e("UploadAndDownloadManager CosManager uploadImage onProgress complete= "
                                + complete + ", target = " + target + ", uuid = " + uuid);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.e("UploadAndDownloadManager CosManager uploadImage uploadResult onFail i = " + code + ", s = " + msg);
                        if (callback != null) {
                            callback.onFail(uuid, code, "CosManager.uploadImage onFail, cos : " + msg);
                        }
                    }
                });
            }
        });
    }
    /**
     * Downloads bytes for downloadBeanCached, saves them under imgUrl and reports through the
     * notify methods. Each path here that finishes, whether with success or failure, calls one of
     * them and so releases the caller's latch. resultUrl is fetched directly when present.
     * Otherwise the url is resolved from businessType and uniFileName. cutRule and bucketAcl go to
     * every COS download.
     */
    private void downloadImageFromCos(final Context ctx, String imgUrl, String uuid, final String resultUrl, String businessType, String uniFileName, String cutRule, String pathPrefix, final int bucketAcl, final boolean needFilePath, final ICosDownloadCallback callback, final CountDownLatch latch) {
        String reportedUuid;
        // The id reported back prefers uuid, then resultUrl, then uniFileName. Example: uuid "",
        // resultUrl "r" reports "r". uuid "", resultUrl "" reports the file name. uuid "u" reports
        // "u".
        if(TextUtils.isEmpty(uuid)) {
            if(TextUtils.isEmpty(resultUrl)) {
                reportedUuid = uniFileName;
            } else {
                reportedUuid = resultUrl;
            }
        } else {
            reportedUuid = uuid;
        }
        Logger.d("UploadAndDownloadManager downloadImageFromCos resultUrl = " + resultUrl + ", cutRule = " + cutRule);
        if(!TextUtils.isEmpty(resultUrl)) {
            Logger.d("UploadAndDownloadManager downloadImageFromCos resultUrl downloadBytes start. ");
            // With bucketAcl 0 the download param is null, and with bucketAcl 1 and a known user
            // it carries the uid and business folder.
            CosManager.getInstance().downloadBytes(ctx, buildDownloadParam(ctx, bucketAcl, businessType),  resultUrl, cutRule, new CosTaskCallBack<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Logger.d("UploadAndDownloadManager CosRequestQueue resultUrl onSuccess bytes = " + bytes + ", needFilePath = " + needFilePath);
                    if (bytes != null && bytes.length > 0) {
                        // When the caller wants a file, the bytes are saved first and the saved
                        // path is reported with emptyBytes. The request fails with -502 if the
                        // cache reports a path that does not exist or reports a failure.
                        if(needFilePath) {
                            CacheManager.getInstance().saveCache(imgUrl, bytes,
                                    new AssetCallbackExtended() {
                                        @Override
                                        public void onSuccess(String key, String filePath, byte[] data) {
                                            File file = new File(filePath);
                                            if(file.exists()) {
                                                notifyDownloadSuccess(callback, reportedUuid, filePath, emptyBytes, latch);
                                            } else {
                                                Logger.d("UploadAndDownloadManager ImageCacheManager cache fail");
                                                notifyDownloadFail(callback, reportedUuid, -502, "ImageCacheManager cache fail", latch);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String key, String msg) {
                                            notifyDownloadFail(callback, reportedUuid, -502, "ImageCacheManager cache fail, ImageCacheManager : " + msg, latch);
                                        }
                                    });
                        } else {
                            // Without needFilePath, the save is started without waiting for its
                            // result, and the bytes themselves are reported with an empty path.
                            CacheManager.getInstance().saveCache(imgUrl, bytes);
                            notifyDownloadSuccess(callback, reportedUuid, "", bytes, latch);
                        }
                    } else {
                        // Null or zero-length bytes are reported as -502 instead of as an empty
                        // success.
                        notifyDownloadFail(callback, reportedUuid, -502, "downloadResult is wrong", latch);
                    }
                }

                @Override
                public void onProgress(long complete, long target) {
                    Logger.e("UploadAndDownloadManager CosManager downloadImageFromCos onProgress complete = "
                            + complete + ", target = " + target + ", uuid = " + uuid);
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.e("UploadAndDownloadManager CosRequestQueue resultUrl onFail i = " + code + ", s = " + msg);
                    notifyDownloadFail(callback, reportedUuid, code, "CosManager.downloadBytes resultUrl onFail, cos : " + msg, latch);
                }
            });
        } else {
            // The business-type route needs businessType, uniFileName and a game user. If any of
            // them is missing, the request fails with -503.
            if(!TextUtils.isEmpty(businessType) && !TextUtils.isEmpty(uniFileName) && GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx) != null) {
                Logger.d("UploadAndDownloadManager downloadImageFromCos getDownloadUrl start. ");
                cosUploader.getDownloadUrl(ctx, businessType, uniFileName, pathPrefix, new CosUploader.DownloadUrlCallback() {
                    @Override
                    public void onUrlReady(String downloadUrl) {
                        if(TextUtils.isEmpty(downloadUrl)) {
                            // An empty resolved url fails with -501 and still counts the latch
                            // down, so the waiting queue thread is released.
                            notifyDownloadFail(callback, reportedUuid, -501, "getDownloadUrl error.", latch);
                            return;
                        }
                        Logger.d("UploadAndDownloadManager downloadImageFromCos businessType downloadBytes start. ");
                        // The url resolved here replaces resultUrl, while the same cutRule and
                        // bucketAcl are used.
                        CosManager.getInstance().downloadBytes(ctx, buildDownloadParam(ctx, bucketAcl, businessType),  downloadUrl, cutRule, new CosTaskCallBack<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                Logger.d("UploadAndDownloadManager CosRequestQueue businessType onSuccess bytes = " + bytes + ", needFilePath = " + needFilePath);
                                if (bytes != null && bytes.length > 0) {
                                    if(needFilePath) {
                                        CacheManager.getInstance().saveCache(imgUrl, bytes,
                                                new AssetCallbackExtended() {
                                                    @Override
                                                    public void onSuccess(String key, String filePath, byte[] data) {
                                                        File file = new File(filePath);
                                                        if(file.exists()) {
                                                            notifyDownloadSuccess(callback, reportedUuid, filePath, emptyBytes, latch);
                                                        } else {
                                                            Logger.d("UploadAndDownloadManager ImageCacheManager cache fail");
                                                            notifyDownloadFail(callback, reportedUuid, -502, "ImageCacheManager cache fail", latch);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String key, String msg) {
                                                        notifyDownloadFail(callback, reportedUuid, -502, "ImageCacheManager cache fail, ImageCacheManager : " + msg, latch);
                                                    }
                                                });
                                    } else {
                                        CacheManager.getInstance().saveCache(imgUrl, bytes);
                                        notifyDownloadSuccess(callback, reportedUuid, "", bytes, latch);
                                    }
                                } else {
                                    notifyDownloadFail(callback, reportedUuid, -502, "downloadResult is wrong", latch);
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                Logger.e("UploadAndDownloadManager CosRequestQueue businessType onFail i = " + code + ", s = " + msg);
                                notifyDownloadFail(callback, reportedUuid, code, "CosManager.downloadBytes uniFileName onFail, cos : " + msg, latch);
                            }
                        });
                    }
                });
            } else {
                Logger.d("UploadAndDownloadManager CosRequestQueue both url onFail");
                notifyDownloadFail(callback, reportedUuid, -503, "CosManager.downloadBytes uniFileName onFail, GameUserInfo is empty. ", latch);
            }
        }
    }

    /**
     * Direct download used by downloadBean, without cache or latch, whose callbacks run on
     * whatever thread CosManager uses rather than through the main handler. The reported id falls
     * back to the url when uuid is empty. needFilePath chooses between downloading into a file and
     * downloading bytes into memory.
     */
    private void downloadFileFromCos(final Context ctx, String uuid, String downloadUrl, boolean needFilePath, String businessType, int bucketAcl, final ICosDownloadCallback callback) {
        final String finalUUID = TextUtils.isEmpty(uuid) ? downloadUrl : uuid;
        Logger.d("UploadAndDownloadManager downloadFileFromCos finalUUID = " + finalUUID);
        if (needFilePath) {
            // The local file name is everything after the last slash of the url. Example:
            // "x/y/b.png" gives "b.png". A url without a slash gives lastIndexOf -1, and so the
            // whole url becomes the name. Any query text stays part of the name.
            File downloadFile = DownloadFileUtils.getDownloadFile(ctx, "downloadFile", downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
            FileUtils.prepareFile(downloadFile);
            final String filePath = downloadFile.getAbsolutePath();
            Logger.d("UploadAndDownloadManager downloadFileFromCos downloadFile start.");
            CosManager.getInstance().downloadFile(ctx, buildDownloadParam(ctx, bucketAcl, businessType), downloadUrl, filePath, new CosTaskCallBack<String>() {
                @Override
                public void onSuccess(String downloadResult) {
                    Logger.d("UploadAndDownloadManager downloadFileFromCos downloadFile onSuccess. downloadResult = " + downloadResult);
                    // Success needs a non-empty result string. The path reported is the local one
                    // computed above, not the returned string, and it comes with emptyBytes.
                    if (!TextUtils.isEmpty(downloadResult)) {
                        Logger.d("UploadAndDownloadManager downloadFileFromCos onSuccess getData = " + downloadResult);
                        if (callback != null) callback.onSuccess(finalUUID, filePath, emptyBytes);
                    } else {
                        if (callback != null)
                            callback.onFail(finalUUID, -502, "downloadResult is wrong.");
                    }
                }

                @Override
                public void onProgress(long complete, long target) {
                    Logger.e("UploadAndDownloadManager CosManager downloadFileFromCos onProgress complete = "
                            + complete + ", target = " + target + ", uuid = " + finalUUID);
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.e("UploadAndDownloadManager CosManager downloadFileFromCos onFail i = " + code + ", s = " + msg + ", uuid = " + finalUUID);
                    if (callback != null)
                        callback.onFail(finalUUID, code, "CosManager.downloadFile onFail, cos :" + msg);
                }
            });
        } else {
            Logger.d("UploadAndDownloadManager downloadFileFromCos downloadBytes start.");
            // No cutRule is used on this route, so bytes are fetched as stored.
            CosManager.getInstance().downloadBytes(ctx, buildDownloadParam(ctx, bucketAcl, businessType), downloadUrl, "", new CosTaskCallBack<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Logger.d("UploadAndDownloadManager downloadBytes onSuccess bytes = " + bytes);
                    // Null or empty bytes give -502. Otherwise the bytes are reported with an
                    // empty file path.
                    if (bytes != null && bytes.length > 0) {
                        Logger.d("UploadAndDownloadManager downloadFileFromCos onSuccess getData = " + bytes);
                        if (callback != null) callback.onSuccess(finalUUID, "", bytes);
                    } else {
                        if (callback != null)
                            callback.onFail(finalUUID, -502, "downloadResult is wrong");
                    }
                }

                @Override
                public void onProgress(long complete, long target) {
                    Logger.e("UploadAndDownloadManager CosManager downloadFileFromCos onProgress complete = "
                            + complete + ", target = " + target + ", uuid = " + finalUUID);
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.e("UploadAndDownloadManager CosManager downloadFileFromCos onFail i = " + code + ", s = " + msg + ", uuid = " + finalUUID);
                    if (callback != null)
                        callback.onFail(finalUUID, code, "CosManager.downloadBytes onFail, cos : " + msg);
                }
            });
        }
    }
    /**
     * Byte-array variant of uploadFileToCos, used when the unsigned branch of
     * uploadBeanWithSignature has no filePath. The data goes to the CosManager.uploadFile overload
     * that takes bytes. The user check, url choice, param and put-asset follow-up match the file
     * version.
     */
    private void uploadDataToCos(final Context ctx, final byte[] data, final String businessType, final String uniFileName,
                                 final String uploadUrl, String uuid, final ICosUploadCallback callback) {
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);
        Logger.e("UploadAndDownloadManager CosManager uploadFile data = " + data);
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadFile : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadFile getCosUploadUrl data start.");
        this.cosUploader.getCosUploadUrl(ctx, businessType, new ICosGetUploadUrlCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(uuid, code, "CosManager.uploadFile getCosUploadUrl onFail, msg : " + msg);
                }
            }

            @Override
            public void onSuccess(String url) {
                // Fails only when both the fetched url and uploadUrl are empty. A non-empty
                // uploadUrl is preferred whenever it is set.
                if (TextUtils.isEmpty(url)&&TextUtils.isEmpty(uploadUrl)) {
                    if (callback != null) {
                        callback.onFail(uuid, -503, "CosManager.uploadFile getCosUploadUrl url is empty. ");
                    }
                    return;
                }
                Logger.d("UploadAndDownloadManager uploadFile getCosUploadUrl onSuccess. url = " + url+", pathPrefix = " + uploadUrl);
                CosUploadPathRule pathRule = cosUploader.getPathRule(businessType);
                String baseUrl =url;
                if (!TextUtils.isEmpty(uploadUrl)) {
                    baseUrl = uploadUrl;
                }
                Logger.d("UploadAndDownloadManager uploadFile data start.");
                // No signature or content info is set, so the upload is described only by the uid,
                // business folder, name, absolute path, ACL and rule config.
                CosManager.getInstance().uploadFile(ctx, buildUploadParam(businessType, gameUserInfo, uniFileName, "",  cosUploader.buildUrl(pathRule.getHost(), baseUrl), "", 0, pathRule.getBucketAcl(), cosUploader.toRuleConfig(pathRule)), data, new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        Logger.d("UploadAndDownloadManager CosManager uploadFile onSuccess uploadResult = " + uploadResult);
                        String tempUrl = "";
                        if(uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                            tempUrl = uploadResult.accessUrl;
                        }
                        Logger.d("UploadAndDownloadManager CosManager uploadFile tempUrl = " + tempUrl);
                        if(callback != null) {
                            callback.onSuccess(uuid, tempUrl);
                        }
                        if (uploadResult != null ) {
                            Logger.d("UploadAndDownloadManager uploadFile uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
                            // As on the other upload routes, the put-asset request needs a uuid
                            // and isUploadUrl equal to 1. Its outcome is only logged.
                            if (!TextUtils.isEmpty(uuid) && uploadResult.isUploadUrl == 1) {
                                CosRequestFactory.putAssetRequest(ctx, uuid, tempUrl, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.d("UploadAndDownloadManager getUploadHttpEngine SUCCESS ");
                                        } else {
                                            Logger.d("UploadAndDownloadManager getUploadHttpEngine FAIL ");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.d("UploadAndDownloadManager getUploadHttpEngine onError ");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.e("UploadAndDownloadManager CosManager uploadFile onProgress complete = "
                                + complete + ", target = " + target + ", uuid = " + uuid);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.e("UploadAndDownloadManager CosManager uploadFile uploadResult onFail i = " + code + ", s = " + msg);
                        if (callback != null) {
                            callback.onFail(uuid, code, "CosManager.uploadFile onFail, cos : " + msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Byte-array variant of uploadImageToCos, used by uploadBeanWithParams when only data is
     * given. It calls CosManager.uploadImage with the bytes and reports the access url together
     * with jsonInfo.
     */
    private void uploadImageDataToCos(final Context ctx, final byte[] data, final String businessType, final String uniFileName,
                                      final String uploadUrl, String uuid, final ICosUploadParamCallback callback) {
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);

        Logger.d("UploadAndDownloadManager CosManager uploadImage data = " + data);
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadImage : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager CosManager uploadImage getCosUploadUrl data start.");
        this.cosUploader.getCosUploadUrl(ctx, businessType, new ICosGetUploadUrlCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(uuid, code, "CosManager.uploadImage getCosUploadUrl onFail, msg : " + msg);
                }
            }

            @Override
            public void onSuccess(String url) {
                // Only the combination of an empty fetched url and an empty uploadUrl fails here,
                // with -503.
                if (TextUtils.isEmpty(url)&&TextUtils.isEmpty(uploadUrl)) {
                    if (callback != null) {
                        callback.onFail(uuid, -503, "CosManager.uploadImage getCosUploadUrl url is empty. ");
                    }
                    return;
                }
                Logger.d("UploadAndDownloadManager uploadImage getCosUploadUrl onSuccess. url = " + url+", pathPrefix = " + uploadUrl);
                CosUploadPathRule pathRule = cosUploader.getPathRule(businessType);
                String baseUrl = url;

                if (!TextUtils.isEmpty(uploadUrl)) {
                    baseUrl = uploadUrl;

                }
                Logger.d("UploadAndDownloadManager CosManager uploadImage data start.");
                CosManager.getInstance().uploadImage(ctx, buildUploadParam(businessType, gameUserInfo, uniFileName, "",  cosUploader.buildUrl(pathRule.getHost(), baseUrl), "", 0, pathRule.getBucketAcl(), cosUploader.toRuleConfig(pathRule)), data, new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        Logger.e("UploadAndDownloadManager CosManager uploadImage onSuccess uploadResult = " + uploadResult);
                        String tempUrl = "";
                        String jsonString = "";
                        // Both the url and the json are taken only when accessUrl is non-empty.
                        // Otherwise the caller gets two empty strings with onSuccess.
                        if(uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                            tempUrl = uploadResult.accessUrl;
                            jsonString = uploadResult.jsonInfo;
                        }
                        Logger.e("UploadAndDownloadManager CosManager uploadImage tempUrl = " + tempUrl + ", jsonString = " + jsonString);
                        if(callback != null) {
                            callback.onSuccess(uuid, tempUrl, jsonString);
                        }
                        if (uploadResult != null) {
                            Logger.e("UploadAndDownloadManager CosManager uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
                            // The put-asset follow-up mirrors the file-path image upload: a
                            // non-empty uuid and isUploadUrl 1 are both required.
                            if (!TextUtils.isEmpty(uuid) && uploadResult.isUploadUrl == 1) {
                                CosRequestFactory.putAssetRequest(ctx, uuid, tempUrl, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.e("UploadAndDownloadManager getUploadHttpEngine SUCCESS ");
                                        } else {
                                            Logger.e("UploadAndDownloadManager getUploadHttpEngine FAIL ");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("UploadAndDownloadManager getUploadHttpEngine onError ");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.e("UploadAndDownloadManager CosManager uploadImage onProgress complete= "
                                + complete + ", target = " + target + ", uuid = " + uuid);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.e("UploadAndDownloadManager CosManager uploadImage uploadResult onFail i = " + code + ", s = " + msg);
                        if (callback != null) {
                            callback.onFail(uuid, code, "CosManager.uploadImage onFail, cos : " + msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * The callback is posted to the main handler, while the latch is counted down at once on the
     * current thread. So the waiting queue thread can resume before the callback has run. A null
     * latch, as on routes that do not wait, is skipped.
     */
    private void notifyDownloadFail(final ICosDownloadCallback callback, final String uuid, final int code, final String msg, CountDownLatch latch) {
        SdkConfig.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.e("UploadAndDownloadManager onFail code = " + code + ", msg = " + msg + ", uuid = " + uuid);
                if (callback != null) {
                    callback.onFail(uuid, code, msg);
                }
            }
        });
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Same order as notifyDownloadFail: the success is queued on the main handler first, then the
     * latch is released without waiting for the callback to run.
     */
    private void notifyDownloadSuccess(final ICosDownloadCallback callback, final String uuid, final String filePath, final byte[] data, CountDownLatch latch) {
        SdkConfig.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(uuid, filePath, data);
                }
            }
        });
        if (latch != null) {
            latch.countDown();
        }
        Logger.e("UploadAndDownloadManager callbackOnSuccessCountDown countDown ---- thread name = " + Thread.currentThread().getName());
    }

    /**
     * Builds the COS upload request from the user's uid and the business type, with an empty
     * second constructor argument and an empty api type. Each optional field is set only when it
     * is non-empty or non-null. FileCommonInfo is added only when fileBase64 is non-empty and
     * fileLength is above 0. Every call in this class passes an empty tmpSecret and fileBase64
     * with length 0, so those three setters are skipped there.
     */
    UploadRequestParam buildUploadParam(String businessType, GameUserInfo gameUserInfo, String uniFileName, String tmpSecret, String absolutePath, String fileBase64, long fileLength, int bucketAcl, RuleConfig ruleConfig) {
        UploadRequestParam.Builder builder = new UploadRequestParam.Builder(gameUserInfo.getUid(), "").setBusinessFolder(businessType).setApiType("");
        Logger.d("generateUploadParam info.getUid() = " + gameUserInfo.getUid());
        Logger.d("generateUploadParam businessType = " + businessType);
        Logger.d("generateUploadParam fileName = " + uniFileName);
        Logger.d("generateUploadParam signature = " + tmpSecret);
        Logger.d("generateUploadParam absolutePath = " + absolutePath);
        Logger.d("generateUploadParam contentMD5 = " + fileBase64);
        Logger.d("generateUploadParam contentLength = " + fileLength);
        Logger.d("generateUploadParam ruleConfig = " + ruleConfig);
        if (!TextUtils.isEmpty(uniFileName)) {
            builder.setUniFileName(uniFileName);
        }
        if (!TextUtils.isEmpty(tmpSecret)) {
            builder.setTmpSecret(tmpSecret);
        }
        if (!TextUtils.isEmpty(absolutePath)) {
            builder.setAbsolutePath(absolutePath);
        }
        if (ruleConfig != null) {
            builder.setRuleConfig(ruleConfig);
        }
        // The bucket ACL is set unconditionally, so 0 is written as well.
        builder.setBucketAcl(bucketAcl);
        if (!TextUtils.isEmpty(fileBase64) && fileLength > 0) {
            FileCommonInfo fileCommonInfo = new FileCommonInfo();
            fileCommonInfo.setFileBase64(fileBase64);
            fileCommonInfo.setFileLength(fileLength);
            builder.setFileCommonInfo(fileCommonInfo);
        }
        return builder.build();
    }

    /**
     * Holds the single instance. The instance is created when this class is first initialized,
     * which happens on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final CosTransferManager instance = new CosTransferManager();
    }

    /**
     * Asks for permissions, lets the user pick up to three images without cropping, and passes the
     * activity and the picks to uploadMultiImages. Failures here use the callback's uuid-less
     * onFail, with -501 for a null activity and -504 when no permission passed.
     */
    public void pickImagesForUpload(final Activity activity, final ICosSelectImgUploadParamCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onFail(-501, "activity must be not null.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager pickImgUpload requestPermission");
        PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                // Permission counts as given when the passed list has at least one entry. The
                // granted and denied lists are not consulted.
                if (passed != null && passed.size() > 0) {
                    MediaPicker.create().setMaxPickedNum(3).setMediaType(MediaType.IMAGE).addSelectorListener(new MediaPicker.OnSelectorListener() {
                        @Override
                        public void onResult(List<MediasInfo> medias) {
                            Logger.d("UploadAndDownloadManager pickImgUpload requestPermission medias = " + medias);
                            // A null or empty pick list is handled by uploadMultiImages, which
                            // reports -502 "cancel.".
                            uploadMultiImages(activity, medias, callback);
                        }
                    }).start(activity);
                } else {
                    if (callback != null) {
                        callback.onFail(-504, "permission denied.");
                    }
                }
            }
        });
    }

    /**
     * Single cropped image upload under businessType "headPicture". The game user is checked
     * before the permission prompt, and the user's roleId becomes the uuid used for reporting and
     * for the later put-asset request. No file name or upload url is given, so the url comes from
     * getCosUploadUrl.
     */
    public void uploadAvatar(final Activity activity, final ICosUploadParamCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onFail("", -501, "activity must be not null.");
            }
            return;
        }
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(activity.getApplicationContext());
        if (gameUserInfo == null) {
            if (callback != null) {
                callback.onFail("", -501, "gameUserInfo is empty.");
            }
            return;
        }
        final String roleId = gameUserInfo.getRoleId();
        Logger.d("UploadAndDownloadManager chooseAvatarUpload requestPermission");
        PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                Logger.d("UploadAndDownloadManager chooseAvatarUpload requestPermission list = " + passed);
                if (passed != null && passed.size() > 0) {
                    MediaPicker.create().setMaxPickedNum(1).setMediaType(MediaType.IMAGE).crop(true).addSelectorListener(new MediaPicker.OnSelectorListener() {
                        @Override
                        public void onResult(List<MediasInfo> medias) {
                            Logger.d("UploadAndDownloadManager chooseAvatarUpload requestPermission medias = " + medias);
                            if (medias != null && !medias.isEmpty()) {
                                // Items without a crop path are skipped. The picker is limited to
                                // one pick, so normally at most one upload starts. The base
                                // context of the activity is used for it.
                                for (MediasInfo item : medias) {
                                    if (!TextUtils.isEmpty(item.getCropPath())) {
                                        uploadImageToCos(activity.getBaseContext(), item.getCropPath(), "headPicture", "", "", roleId, callback);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    // An empty or null pick list is treated as a cancel and
                                    // reported with the roleId and -502.
                                    callback.onFail(roleId, -502, "cancel.");
                                }
                            }
                        }
                    }).start(activity);
                } else {
                    if (callback != null) {
                        callback.onFail(roleId, -504, "permission denied.");
                    }
                }
            }
        });
    }

    /**
     * Lets the user pick one video and uploads it through uploadVideoWithDefaults, so ids are
     * generated from the roleId and the business type is "video". The size limit given to the
     * picker is 1024 * 1024 * 1024, which is 1073741824.
     */
    public void pickAndUploadVideo(final Activity activity, final ICosUploadVideoParamCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onFail("", -501, "activity must be not null.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadVideo requestPermission");
        PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> passed, List<String> granted, List<String> denied) {
                Logger.d("UploadAndDownloadManager uploadVideo onPermissionResult list = " + passed);
                if (passed != null && passed.size() > 0) {
                    MediaPicker.create().setMaxPickedNum(1).setMediaType(MediaType.VIDEO).setVideoLimitSize(1024 * 1024 * 1024).addSelectorListener(new MediaPicker.OnSelectorListener() {
                        @Override
                        public void onResult(List<MediasInfo> medias) {
                            Logger.d("UploadAndDownloadManager uploadVideo MediaPicker medias = " + medias);
                            if (medias != null && !medias.isEmpty()) {
                                Logger.d("UploadAndDownloadManager uploadVideo requestPermission uploadVideoFromPath");
                                // Only the first picked item's path is used.
                                uploadVideoWithDefaults(activity, medias.get(0).getPath(), callback);
                            } else {
                                if (callback != null) {
                                    callback.onFail("", -502, "cancel.");
                                }
                            }
                        }
                    }).start(activity);
                } else {
                    Logger.d("UploadAndDownloadManager uploadVideo requestPermission list = " + passed);
                    if (callback != null) {
                        callback.onFail("", -504, "permission denied.");
                    }
                }
            }
        });
    }

    /**
     * Non-cached download that tries routes in this order: a set url, then businessType with
     * customFileName and a game user, then a uuid lookup through getAssetRequest, else -501.
     * Example: url "" with businessType "x", customFileName "n" and a user resolves a url, then
     * calls itself and takes the url branch. url "" and uuid "u" with no file name looks up "u".
     */
    public void downloadBean(Context ctx, CosDownloadBean cosDownloadBean, int bucketAcl, ICosDownloadCallback callback){
        if(cosDownloadBean == null) {
            Logger.e("UploadAndDownloadManager bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is null.");
            if(callback != null) {
                callback.onFail(cosDownloadBean.uuid, -501, "context is null.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager bean.url = " + cosDownloadBean.url);
        if(!TextUtils.isEmpty(cosDownloadBean.url)) {
            // The caller's bucketAcl is used for a url given by the caller. After a business-type
            // resolution, the path rule's ACL is used instead.
            downloadFileFromCos(ctx, cosDownloadBean.uuid, cosDownloadBean.url, cosDownloadBean.needFilePath, cosDownloadBean.businessType, bucketAcl, callback);
        } else if(!TextUtils.isEmpty(cosDownloadBean.businessType) && !TextUtils.isEmpty(cosDownloadBean.customFileName) && GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx) != null){
            Logger.d("UploadAndDownloadManager downloadImage getDownloadUrl.");
            cosUploader.getDownloadUrl(ctx, cosDownloadBean.businessType, cosDownloadBean.customFileName, cosDownloadBean.pathPrefix, new CosUploader.DownloadUrlCallback() {
                @Override
                public void onUrlReady(String downloadUrl) {
                    if(TextUtils.isEmpty(downloadUrl)) {
                        if(callback != null) {
                            callback.onFail(cosDownloadBean.uuid, -501, "getDownloadUrl error.");
                        }
                        return;
                    }
                    // The resolved url is written into the caller's bean, so the recursive call
                    // takes the url branch. Unlike downloadBeanCached, downUrlAddress is not set
                    // here.
                    cosDownloadBean.url = downloadUrl;
                    downloadBean(ctx, cosDownloadBean, cosUploader.getPathRule(cosDownloadBean.businessType).getBucketAcl(), callback);
                }
            });
        } else {
            if(!TextUtils.isEmpty(cosDownloadBean.uuid)) {
                Logger.d("UploadAndDownloadManager getDownloadHttpEngine start. bean.uuid = " + cosDownloadBean.uuid);
                // The asset lookup answers with a BaseHttpResponse wrapping a DownloadResult. Only
                // code 0 with a non-empty result url leads to a download. Anything else gives
                // -502, and a transport error gives -503.
                CosRequestFactory.getAssetRequest(ctx, cosDownloadBean.uuid).execute(new HttpCallback<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.d("UploadAndDownloadManager downloadImage getDownloadHttpEngine onResponse result = " + response);
                        BaseHttpResponse<DownloadResult> result = JsonUtils.fromJson(
                                response, new TypeToken<BaseHttpResponse<DownloadResult>>() {
                                }.getType());

                        if (result != null && result.getCode() == 0 && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getUrl())) {
                            String downloadUrl = result.getResult().getUrl();
                            // The looked-up url is downloaded with the bucketAcl this call
                            // received, together with the bean's needFilePath and businessType.
                            downloadFileFromCos(ctx, cosDownloadBean.uuid, downloadUrl, cosDownloadBean.needFilePath, cosDownloadBean.businessType, bucketAcl, callback);
                        } else {
                            if(callback != null) {
                                callback.onFail(cosDownloadBean.uuid, -502, "getDownloadHttpEngine result is wrong");
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("UploadAndDownloadManager getDownloadHttpEngine onError.");
                        if(callback != null) {
                            callback.onFail(cosDownloadBean.uuid, -503, "getDownloadHttpEngine onError");
                        }
                    }
                });
            } else {
                Logger.e("UploadAndDownloadManager params are illegal.");
                if(callback != null) {
                    callback.onFail(cosDownloadBean.uuid, -501, "params are illegal.");
                }
            }
        }
    }


    /**
     * withTail false and bucketAcl 0 mean a url or uuid request downloads without cutRule and with
     * a null download param. Only a business-type request, after its url is resolved, re-enters
     * with the path rule's ACL and with the cutRule applied if one is set.
     */
    public void downloadImage(Context ctx, CosDownloadBean cosDownloadBean, ICosDownloadCallback callback){
       downloadBeanCached(ctx, cosDownloadBean, false, 0, callback);
    }

    /**
     * Only the signature route uploads: signature must be non-empty and bean a
     * CosUploadSignatureBean, else -501. It then needs customFileName and either filePath or
     * non-empty data. Both signature and bean.uploadUrl are passed on to uploadImageBySignature.
     */
    public void uploadBean(Context ctx, String signature, CosUploadBean bean, ICosUploadCallback callback){
        if(bean == null) {
            Logger.e("UploadAndDownloadManager bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "context is null.");
            }
            return;
        }
        if(TextUtils.isEmpty(bean.businessType)) {
            Logger.e("UploadAndDownloadManager bean.businessType is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "bean.businessType is null.");
            }
            return;
        }
        // Only the signature route exists here. A plain CosUploadBean or an empty signature is
        // refused with -501 before customFileName or content is checked.
        if(TextUtils.isEmpty(signature) || !(bean instanceof CosUploadSignatureBean)) {
            Logger.e("UploadAndDownloadManager call uploadImage method error.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "wrong params, not support this way.");
            }
        } else {
            if(TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager customFileName is null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "customFileName is null.");
                }
                return;
            }
            if(TextUtils.isEmpty(bean.filePath) && (bean.data == null || bean.data.length == 0)) {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
                return;
            }
            // Both filePath and data are passed on, and this method does not choose between them.
            // contentMD5 and contentLength are read from the signature bean, and uuid is passed as
            // given, without the customFileName fallback used by the unsigned routes.
            cosUploader.uploadImageBySignature(ctx, bean.businessType, bean.customFileName, signature, bean.uploadUrl, bean.uuid, bean.filePath, ((CosUploadSignatureBean) bean).contentMD5, ((CosUploadSignatureBean) bean).contentLength, bean.data, callback);
        }
    }

    /**
     * Non-signature route: needs uuid or customFileName, uses customFileName as the uuid when uuid
     * is empty, and prefers filePath over data. Example: uuid "", customFileName "n", filePath "p"
     * uploads p under uuid "n". A signature bean with a signature is checked and then refused with
     * -501.
     */
    public void uploadBeanWithParams(Context ctx, String signature, CosUploadBean bean, ICosUploadParamCallback callback){
        if(bean == null) {
            Logger.e("UploadAndDownloadManager bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "context is null.");
            }
            return;
        }
        if(TextUtils.isEmpty(bean.businessType)) {
            Logger.e("UploadAndDownloadManager bean.businessType is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "bean.businessType is null.");
            }
            return;
        }
        if(TextUtils.isEmpty(signature) || !(bean instanceof CosUploadSignatureBean)) {
            // On the unsigned route an id is needed for reporting and registration. Either uuid or
            // customFileName is enough, and customFileName is still passed separately as the
            // upload's file name.
            if(TextUtils.isEmpty(bean.uuid) && TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager both uuid and customFileName are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both uuid and customFileName are null.");
                }
                return;
            }
            // A non-empty filePath wins when both a path and data are given. Data is used only
            // when the path is empty and the array has at least one byte.
            if(!TextUtils.isEmpty(bean.filePath)) {
                String uuid = TextUtils.isEmpty(bean.uuid) ?  bean.customFileName : bean.uuid;
                uploadImageToCos(ctx, bean.filePath, bean.businessType, bean.customFileName, bean.uploadUrl, uuid, callback);
            } else if(bean.data != null && bean.data.length > 0){
                String uuid = TextUtils.isEmpty(bean.uuid) ?  bean.customFileName : bean.uuid;
                uploadImageDataToCos(ctx, bean.data, bean.businessType, bean.customFileName, bean.uploadUrl, uuid, callback);
            } else {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
            }
        } else {
            if(TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager customFileName is null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "customFileName is null.");
                }
                return;
            }
            if(TextUtils.isEmpty(bean.filePath) && (bean.data == null || bean.data.length == 0)) {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
                return;
            }
            // Whatever the checks above find, this branch ends in -501. Only the message differs:
            // a missing customFileName, no content, or an unsupported way.
            Logger.e("UploadAndDownloadManager call uploadImageBySignature error.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "wrong params, not support this way.");
            }
        }
    }

    /**
     * Signature-only video upload. It needs game user info, a non-empty signature, a
     * CosUploadSignatureBean, customFileName, and a file path or data. businessType is not checked
     * here.
     */
    public void uploadSignatureVideo(Context ctx, String signature, CosUploadBean bean, ICosUploadVideoCallback callback){
        if(bean == null) {
            Logger.e("UploadAndDownloadManageruploadSignatureVideo bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "uploadVideo bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManageruploadSignatureVideo context is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "context is null.");
            }
            return;
        }
        // The game user is looked up through the application context and is required even on the
        // signature route, before the signature or bean type is checked.
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx.getApplicationContext());
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadSignatureVideo : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(bean.uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        if(TextUtils.isEmpty(signature) || !(bean instanceof CosUploadSignatureBean)) {
            Logger.e("UploadAndDownloadManager call uploadImage method error.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "wrong params, not support this way.");
            }
        } else {
            if(TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager customFileName is null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "customFileName is null.");
                }
                return;
            }
            if(TextUtils.isEmpty(bean.filePath) && (bean.data == null || bean.data.length == 0)) {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
                return;
            }
            Logger.d("UploadAndDownloadManageruploadSignatureVideo start.");
            // The content hash and length come from the signature bean, and bean.uuid is passed as
            // given. bean.data is not among the arguments, so only filePath is handed on.
            cosUploader.uploadVideoBySignature(ctx, bean.businessType, bean.customFileName, signature, bean.uploadUrl, bean.uuid, bean.filePath, ((CosUploadSignatureBean) bean).contentMD5, ((CosUploadSignatureBean) bean).contentLength, callback);
        }
    }

    /**
     * Non-signature video upload from filePath only. Data arrays are refused with -501. A
     * signature bean with a signature is also refused with -501 after its checks.
     */
    public void uploadVideoBean(Context ctx, String signature, CosUploadBean bean, ICosUploadVideoParamCallback callback){
        if(bean == null) {
            Logger.e("UploadAndDownloadManageruploadVideo bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "uploadVideo bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManageruploadVideo context is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "context is null.");
            }
            return;
        }
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx.getApplicationContext());
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadVideo : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(bean.uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }
        // On the unsigned route uuid and customFileName are forwarded separately.
        // uploadVideoFromPath derives the video and cover ids from them and checks the business
        // type.
        if(TextUtils.isEmpty(signature) || !(bean instanceof CosUploadSignatureBean)) {
            if(TextUtils.isEmpty(bean.uuid) && TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager both uuid and customFileName are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, " both uuid and customFileName are null");
                }
                return;
            }
            Logger.d("UploadAndDownloadManager uploadVideo bean.filePath = " + bean.filePath);
            // Only a file path can be uploaded. A non-empty data array alone is refused with -501,
            // and so is a bean with neither a path nor data.
            if(!TextUtils.isEmpty(bean.filePath)) {
                uploadVideoFromPath(ctx, bean.filePath, bean.uuid, bean.customFileName, bean.businessType, bean.uploadUrl, callback);
            } else if(bean.data != null && bean.data.length > 0){
                Logger.e("UploadAndDownloadManager uploadVideo : Not support data array.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "Not support data array.");
                }
            } else {
                Logger.e("UploadAndDownloadManager uploadVideo : " + "both filePath and data are empty.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and data are empty.");
                }
            }
        } else {
            if(TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager customFileName is null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "customFileName is null.");
                }
                return;
            }
            if(TextUtils.isEmpty(bean.filePath) && (bean.data == null || bean.data.length == 0)) {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
                return;
            }
            // As in uploadBeanWithParams, a signature bean with a signature passes its checks only
            // to be refused with -501.
            Logger.e("UploadAndDownloadManager call uploadVideoBySignature error.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "wrong params, not support this way.");
            }
        }
    }

    /**
     * Passes straight through to cosUploader with no input checks, so the caller gets exactly what
     * getCosUploadUrl reports.
     */
    public void requestUploadUrl(Context ctx, String businessType, ICosGetUploadUrlCallback callback){
        cosUploader.getCosUploadUrl(ctx, businessType, callback);
    }
    /**
     * An empty uuid and file name make uploadVideoFromPath generate both ids from the roleId and
     * the current time. The business type is fixed to "video", and no upload url is given.
     */
    public void uploadVideoWithDefaults(Context ctx, String videoPath, ICosUploadVideoParamCallback callback) {
        uploadVideoFromPath(ctx, videoPath, "", "", "video", "", callback);
    }

    /**
     * Uploads one video file and reports the video's access url together with its cover url and
     * jsonInfo. When isUploadUrl is 1, it then registers the video and the cover as two assets.
     * Path, context, businessType and game user are checked in that order, each failing with -501,
     * before any id is derived or any network call is made.
     */
    public void uploadVideoFromPath(final Context ctx, final String path, String uuid, String uniFileName, final String businessType, final String uploadUrl, final ICosUploadVideoParamCallback callback) {
        String videoUUID = uuid;
        // coverUUID is assigned exactly once in each branch below, which keeps it effectively
        // final so the anonymous callback can capture it. videoUUID may be reassigned, so it is
        // copied into finalUuid for capture.
        String coverUUID;
        if(TextUtils.isEmpty(path)) {
            Logger.e("UploadAndDownloadManager videoPath is empty.");
            if(callback != null) {
                callback.onFail(uuid, -501, "videoPath is empty.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is empty.");
            if(callback != null) {
                callback.onFail(uuid, -501, "context is empty.");
            }
            return;
        }
        if(TextUtils.isEmpty(businessType)) {
            Logger.d("UploadAndDownloadManager businessType is null.");
            if(callback != null) {
                callback.onFail(uuid, -501, "bean.businessType is null.");
            }
            return;
        }
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx.getApplicationContext());
        if (gameUserInfo == null) {
            Logger.e("UploadAndDownloadManager uploadVideoFromPath : gameUserInfo is empty.");
            if (callback != null) {
                callback.onFail(uuid, -501, "gameUserInfo is empty.");
            }
            return;
        }

        // Ids come from the first rule that fits. Example: with no uuid or name, roleId "r" and
        // time t give cover "r_t" and video "r_video_t", each from its own currentTimeMillis call.
        // uuid "u" gives cover "u_coverPhoto" and video "u". Name "n" alone gives cover
        // "n_coverPhoto" and video "n".
        if(TextUtils.isEmpty(uuid) && TextUtils.isEmpty(uniFileName)) {
            coverUUID = gameUserInfo.getRoleId() + "_" +  System.currentTimeMillis();
            videoUUID = gameUserInfo.getRoleId() + "_" + "video" + "_" +  System.currentTimeMillis();
        }else if (!TextUtils.isEmpty(uuid)){
            coverUUID = uuid + "_" + "coverPhoto";
        } else {
            coverUUID = uniFileName + "_" + "coverPhoto";
            videoUUID = uniFileName;
        }
        // finalUuid is never empty past this point: it is generated, or it is a non-empty uuid, or
        // it is the non-empty file name.
        final String finalUuid = videoUUID;
        Logger.d("UploadAndDownloadManager coverUuid = " + coverUUID + ", uuid = " + videoUUID);

        Logger.d("UploadAndDownloadManager uploadVideoFromPath getCosUploadUrl start.");
        this.cosUploader.getCosUploadUrl(ctx, businessType, new ICosGetUploadUrlCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(finalUuid, code, "CosManager.uploadVideoFromPath getCosUploadUrl onFail, msg : " + msg);
                }
            }

            @Override
            public void onSuccess(String url) {
                // Fails with -503 only when both the fetched url and uploadUrl are empty.
                // Otherwise a non-empty uploadUrl replaces the fetched one.
                if (TextUtils.isEmpty(url)&&TextUtils.isEmpty(uploadUrl)) {
                    if (callback != null) {
                        callback.onFail(finalUuid, -503, "CosManager.uploadVideoFromPath getCosUploadUrl url is empty. ");
                    }
                    return;
                }
                Logger.d("UploadAndDownloadManager uploadVideoFromPath getCosUploadUrl onSuccess. url = " + url+", pathPrefix = " + uploadUrl );
                CosUploadPathRule pathRule = cosUploader.getPathRule(businessType);
                String baseUrl = url;
                if (!TextUtils.isEmpty(uploadUrl)) {
                    baseUrl = uploadUrl;

                }
                Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo start.");
                // uniFileName goes in as given, so when both uuid and name are set, the name still
                // becomes the upload's file name while the uuid is used for reporting.
                UploadRequestParam requestParam =  buildUploadParam(businessType, gameUserInfo, uniFileName, "",  cosUploader.buildUrl(pathRule.getHost(), baseUrl), "", 0, pathRule.getBucketAcl(), cosUploader.toRuleConfig(pathRule));
                CosManager.getInstance().uploadVideo(ctx, requestParam, path, new CosTaskCallBack<UploadVideoResult>() {

                    @Override
                    public void onSuccess(UploadVideoResult uploadVideoResult) {
                        Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo onSuccess.");
                        // Success needs a non-empty access url. The cover url falls back to "" and
                        // a null jsonInfo is sent as "". A null result or an empty access url is
                        // reported as -502.
                        if(uploadVideoResult != null && !TextUtils.isEmpty(uploadVideoResult.accessUrl)) {
                            if(callback != null) {
                                String coverUrl = "";
                                if(!TextUtils.isEmpty(uploadVideoResult.videoCover)) {
                                    coverUrl = uploadVideoResult.videoCover;
                                }
                                Logger.d("UploadAndDownloadManager onSuccess uploadVideoResult.accessUrl = " + uploadVideoResult.accessUrl + ", uploadVideoResult.jsonInfo = " + uploadVideoResult.jsonInfo);
                                callback.onSuccess(finalUuid, coverUrl, uploadVideoResult.accessUrl, uploadVideoResult.jsonInfo != null ? uploadVideoResult.jsonInfo : "");
                            }
                            Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo uploadVideoResult.isUploadUrl = " + uploadVideoResult.isUploadUrl);
                            // Registration here checks only isUploadUrl, not the uuid, because
                            // finalUuid is non-empty on this path. The video and cover requests
                            // run independently, and their results are only logged.
                            if(uploadVideoResult.isUploadUrl == 1) {
                                CosRequestFactory.putAssetRequest(ctx, finalUuid, uploadVideoResult.accessUrl, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine accessUrl SUCCESS ");
                                        } else {
                                            Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine accessUrl FAIL ");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine accessUrl onError ");
                                    }
                                });
                                // The cover is registered under coverUUID with whatever videoCover
                                // holds, which may be empty, since the empty check above only
                                // affected what the caller was told.
                                CosRequestFactory.putAssetRequest(ctx, coverUUID, uploadVideoResult.videoCover, businessType).execute(new HttpCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BaseHttpResponse httpResponse = JsonUtils.fromJson(
                                                response,
                                                new TypeToken<BaseHttpResponse<Object>>() {
                                                }.getType());
                                        if (httpResponse != null && httpResponse.getCode() == 0) {
                                            Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover SUCCESS ");
                                        } else {
                                            Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover FAIL ");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover onError.");
                                    }
                                });
                            }
                        } else {
                            Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo uploadVideoResult = " + uploadVideoResult);
                            if(callback != null) {
                                callback.onFail(finalUuid, -502, "upload video accessUrl error.");
                            }
                        }
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                        Logger.d("UploadAndDownloadManager CosManager uploadVideo onProgress complete = "
                                + complete  + ", target = " + target  + ", uuid = " + finalUuid );
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.e("UploadAndDownloadManager CosManager uploadVideo onFail i = " + code + ", s = " + msg + ", uuid = " + finalUuid);
                        if (callback != null) {
                            callback.onFail(finalUuid, code, "upload video error, cos : " + msg);
                        }
                    }
                });
            }
        });
    }
    /**
     * Uploads the picked images in parallel under businessType "albumPicture" and reports once. It
     * sends all urls when every upload has succeeded, or else the first failure. Requires game
     * user info, whose roleId is read for every item, else -501.
     */
    public void uploadMultiImages(Context ctx, List<MediasInfo> list, final ICosSelectImgUploadParamCallback callback) {
        // An empty or null list counts as a cancel with -502. The game user is then required, with
        // -501, before any upload starts.
        if (list == null || list.isEmpty()) {
            if (callback != null) {
                callback.onFail(-502, "cancel.");
            }
            return;
        }
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);
        if (gameUserInfo == null) {
            if (callback != null) {
                callback.onFail(-501, "gameUserInfo is empty.");
            }
            return;
        }
        // finishedCount counts successes until a failure swaps it to -1. From then on later
        // successes are ignored, and only the first failure is reported. Example: with three
        // items, one success makes 1, then a failure's getAndSet returns 1 and reports once. A
        // second failure gets -1 back and stays silent.
        final AtomicInteger finishedCount = new AtomicInteger(0);
        // Results are stored by list position, so the arrays keep the picked order whatever order
        // the uploads finish in.
        final String[] tempUrls = new String[list.size()];
        final String[] tempJsonStrings = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Logger.d("UploadAndDownloadManager uploadMultiImage i = " + i);
            final int index = i;
            // An item with an empty path marks the batch failed, but the loop continues and the
            // other items still upload. Their callbacks find -1 and report nothing.
            if (!TextUtils.isEmpty(list.get(index).getPath())) {
                // Each item gets roleId, time and its 1-based position joined by underscores, for
                // example "r_t_1" and "r_t_2". The position keeps ids distinct even when two items
                // read the same millisecond.
                String uuid = gameUserInfo.getRoleId() + "_" +  System.currentTimeMillis() + "_" + (index + 1);
                uploadImageToCos(ctx, list.get(index).getPath(), "albumPicture", "", "", uuid, new ICosUploadParamCallback() {
                    @Override
                    public void onSuccess(String uuid, String tempUrl, String jsonString) {
                        Logger.d("UploadAndDownloadManager uploadMultiImage onSuccess timeInteger.get() = " + finishedCount.get());
                        if (finishedCount.get() < 0) {
                            return;
                        }
                        tempUrls[index] = tempUrl;
                        tempJsonStrings[index] = jsonString;
                        // The batch succeeds on the increment that reaches list.size(). Example:
                        // three items report success on the third increment, with all three urls
                        // and json strings in place.
                        if (finishedCount.incrementAndGet() == list.size()) {
                            if (callback != null) {
                                callback.onSuccess(tempUrls, tempJsonStrings);
                            }
                        }
                    }

                    @Override
                    public void onFail(String uuid, int code, String msg) {
                        Logger.e("UploadAndDownloadManager uploadMultiImage onFail code = " + code + ", msg = " + msg);
                        // getAndSet makes the failure report one-shot: only the call that finds a
                        // value other than -1 reports, whatever number of items fail.
                        if (finishedCount.getAndSet(-1) != -1) {
                            if (callback != null) {
                                callback.onFail(code, msg);
                            }
                        }
                    }
                });
            } else if (finishedCount.getAndSet(-1) != -1 && callback != null) {
                // An item with no path cannot be uploaded, so the batch can never complete.
                callback.onFail(-501, "path is empty.");
            }
        }
    }
    /**
     * Starts downloadBean with bucketAcl 0, so a caller-supplied url or a uuid lookup downloads
     * with a null param. A business-type request switches to its path rule's ACL after the url is
     * resolved.
     */
    public void downloadBeanDefault(Context ctx, CosDownloadBean cosDownloadBean, ICosDownloadCallback callback){
        downloadBean(ctx, cosDownloadBean,0, callback);
    }

    /**
     * The only upload entry that supports both routes for generic files. Without a signature or a
     * signature bean, it uploads filePath or data through uploadFileToCos or uploadDataToCos, with
     * the uuid falling back to customFileName. A signature bean with a signature goes to
     * cosUploader.uploadFileBySignature.
     */
    public void uploadBeanWithSignature(Context ctx, String signature, CosUploadBean bean, ICosUploadCallback callback){
        if(bean == null) {
            Logger.e("UploadAndDownloadManager bean is null.");
            if(callback != null) {
                callback.onFail("", -501, "bean is null.");
            }
            return;
        }
        if(ctx == null) {
            Logger.e("UploadAndDownloadManager context is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "context is null.");
            }
            return;
        }
        if(TextUtils.isEmpty(bean.businessType)) {
            Logger.e("UploadAndDownloadManager businessType is null.");
            if(callback != null) {
                callback.onFail(bean.uuid, -501, "bean.businessType is null.");
            }
            return;
        }
        // Example: uuid "", customFileName "n", no path but three bytes of data, with no
        // signature, uploads the bytes under uuid "n". The same bean with a file path uploads the
        // path instead.
        if(TextUtils.isEmpty(signature) || !(bean instanceof CosUploadSignatureBean)) {
            if(TextUtils.isEmpty(bean.uuid) && TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager both uuid and customFileName are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both uuid and customFileName are null.");
                }
                return;
            }
            if(!TextUtils.isEmpty(bean.filePath)) {
                String uuid = TextUtils.isEmpty(bean.uuid) ?  bean.customFileName : bean.uuid;
                uploadFileToCos(ctx, bean.filePath, bean.businessType, bean.customFileName, bean.uploadUrl, uuid, callback);
            } else if(bean.data != null && bean.data.length > 0){
                String uuid = TextUtils.isEmpty(bean.uuid) ?  bean.customFileName : bean.uuid;
                uploadDataToCos(ctx, bean.data, bean.businessType, bean.customFileName, bean.uploadUrl, uuid, callback);
            } else {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
            }
        } else {
            // On the signature route customFileName is required, and at least a file path or
            // non-empty data must be present before the upload is handed on.
            if(TextUtils.isEmpty(bean.customFileName)) {
                Logger.e("UploadAndDownloadManager customFileName is null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "customFileName is null.");
                }
                return;
            }
            if(TextUtils.isEmpty(bean.filePath) && (bean.data == null || bean.data.length == 0)) {
                Logger.e("UploadAndDownloadManager both filePath and bean.data are null.");
                if(callback != null) {
                    callback.onFail(bean.uuid, -501, "both filePath and bean.data are null.");
                }
                return;
            }
            // bean.uuid goes through unchanged on this route, and both filePath and data are
            // passed together with the signature bean's contentMD5 and contentLength.
            cosUploader.uploadFileBySignature(ctx, bean.businessType, bean.customFileName, signature, bean.uploadUrl, bean.uuid, bean.filePath, ((CosUploadSignatureBean) bean).contentMD5, ((CosUploadSignatureBean) bean).contentLength, bean.data, callback);
        }
    }
}
