/*
 * Provides one shared entry point for uploading and downloading images, videos, files and avatars
 * through the CosManager SDK and CosTransferManager. init must succeed first. It checks that the
 * SDK class can be loaded, registers the app config, applies the optional domain and size limits,
 * and records the outcome in mIsInit. Every transfer method checks mIsInit. When it is false, the
 * method reports -500 through the callback (if one is given) and does nothing else; otherwise it
 * hands the request to CosTransferManager. The signature upload methods also reject an empty url
 * with -501, while clearCache ignores init state.
 */
package com.tortatix.activity.open.sub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.bean.open.CosDownloadBean;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.bean.open.CosUploadSignatureBean;
import com.tortatix.activity.cache.CacheManager;
import com.tortatix.activity.cos.CosTransferManager;
import com.tortatix.activity.cos.callback.ICosDownloadCallback;
import com.tortatix.activity.cos.callback.ICosGetUploadUrlCallback;
import com.tortatix.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.cos.callback.ICosUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoParamCallback;
import com.tortatix.activity.manager.DebugManager;
import com.tortatix.activity.utils.Logger;
import com.wpsdk.cos.api.CosManager;
import com.wpsdk.cos.config.AppConfig;

/**
 * 高端功能模块 cos 管理 API接口
 */
public class CosAPI {

    /**
     * Set only by init. It stays false when the SDK class cannot be loaded, or when config
     * registration fails and the SDK does not report itself initialized. While it is false, every
     * transfer call fails with -500.
     */
    private boolean mIsInit = false;

    private CosAPI() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization ensures a single instance even under concurrent first calls.
     */
    private static class CosApiHolder {
        public static final CosAPI INSTANCE = new CosAPI();
    }

    public static CosAPI getInstance() {
        return CosApiHolder.INSTANCE;
    }

    /**
     * 平台Cos模块初始化
     *
     * @param appId         应用id
     * @param appKey        应用秘钥
     * @param appType       应用类型
     * @param domain        cos域名，可为空
     * @param imageMaxSize  图片上传限制大小，大于0时生效
     * @param videoMaxSize  视频上传限制大小，大于0时生效
     * @param fileMaxSize   文件上传限制大小，大于0时生效
     */
    public void init(Context context, String appId, String appKey, int appType, String domain, int imageMaxSize, int videoMaxSize, int fileMaxSize) {
        try {
            // Probes for the SDK class at runtime. If it cannot be loaded, init returns here with
            // mIsInit still false, so no CosManager call below runs and later transfers report
            // -500.
            Class.forName("com.wpsdk.cos.api.CosManager");
        } catch (Exception ignored) {
            return;
        }

        AppConfig appConfig = new AppConfig(appId, appKey, appType);
        Logger.d(" CosAPI AppConfig appId = " + appId);
        // Counts as initialized when this registration succeeds or when the SDK already reports
        // itself initialized. So a registration that returns false still gives true if isInitSDK
        // is true.
        mIsInit = CosManager.getInstance().initAppConfig(context, appConfig) || CosManager.getInstance().isInitSDK();
        Logger.d(" CosAPI init mIsInit = " + mIsInit);

        // Each override is applied only when supplied. A null or empty domain, or a limit of 0 or
        // less, leaves that setter uncalled. These setters run even when mIsInit is false.
        if (!TextUtils.isEmpty(domain)) {
            CosManager.getInstance().setDomain(domain);
        }
        if (imageMaxSize > 0) {
            CosManager.getInstance().setImageMaxSize(imageMaxSize);
        }
        if (videoMaxSize > 0) {
            CosManager.getInstance().setVideoMaxSize(videoMaxSize);
        }
        if (fileMaxSize > 0) {
            CosManager.getInstance().setFileMaxSize(fileMaxSize);
        }

        // Runs last so it reads the final mIsInit value.
        setLogDebug(context);
    }

    private void setLogDebug(Context context) {
        // Debug logging is only ever switched on here, never off. It requires a successful init
        // and debug mode for the given context.
        if (mIsInit && DebugManager.getInstance().isDebugMode(context)) {
            CosManager.getInstance().setLogDebug(true);
        }
    }

    /**
     * 获取上传参数
     *
     * @param path    目录名
     * @param callback 获取上传参数Callback接口
     */
    public void getCosUploadUrl(Context context, String path, ICosGetUploadUrlCallback callback) {
        // This callback's onFail takes only a code and message, unlike the upload and download
        // callbacks, which take a leading string.
        if (mIsInit) {
            CosTransferManager.getInstance().requestUploadUrl(context, path, callback);
        } else {
            if (callback != null) {
                callback.onFail(-500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 通过签名进行文件的上传
     *
     * @param url      签名，不能为空
     * @param bean     文件上传参数
     * @param callback 文件上传Callback接口
     */
    public void uploadSignatureFile(Context context, String url, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        if (mIsInit) {
            // A null or empty signature is rejected with -501 before any transfer starts. Init
            // state is checked first, so an uninitialized call with an empty url gets -500, not
            // -501.
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFail("", -501, "CosAPI CosManager : signature is empty.");
                }
                return;
            }

            // Same routine as uploadFile, but with the caller's non-empty signature in place of an
            // empty string.
            CosTransferManager.getInstance().uploadBeanWithSignature(context, url, bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 通过签名上传图片进行上传
     *
     * @param url      签名，不能为空
     * @param bean     图片上传参数
     * @param callback 图片上传Callback接口
     */
    public void uploadSignatureImage(Context context, String url, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        if (mIsInit) {
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFail("", -501, "CosAPI CosManager : signature is empty.");
                }
                return;
            }

            // Image uploads go through uploadBean rather than the uploadBeanWithSignature routine
            // used for files.
            CosTransferManager.getInstance().uploadBean(context, url, bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 通过签名上传视频进行上传
     *
     * @param url      签名，不能为空
     * @param bean     视频入参
     * @param callback 视频上传Callback接口
     */
    public void uploadSignatureVideo(Context context, String url, CosUploadSignatureBean bean, ICosUploadVideoCallback callback) {
        if (mIsInit) {
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFail("", -501, "CosAPI CosManager : signature is empty.");
                }
                return;
            }

            // Video uploads use a separate routine whose callback type is ICosUploadVideoCallback.
            CosTransferManager.getInstance().uploadSignatureVideo(context, url, bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 文件上传
     *
     * @param bean     上传文件信息
     * @param callback 文件上传Callback接口
     */
    public void uploadFile(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        if (mIsInit) {
            // No url check happens here, so an empty signature reaches the same routine that
            // uploadSignatureFile would refuse to call with one.
            CosTransferManager.getInstance().uploadBeanWithSignature(context, "", bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 从本地选择图片进行上传
     *
     * @param callback 选中图片上传callback
     */
    public void chooseImageUpload(Activity activity, ICosSelectImgUploadParamCallback callback) {
        if (mIsInit) {
            // Needs an Activity because the user picks the images. Its failure callback uses the
            // two-argument onFail.
            CosTransferManager.getInstance().pickImagesForUpload(activity, callback);
        } else {
            if (callback != null) {
                callback.onFail(-500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 上传Bean
     *
     * @param bean    上传文件信息
     * @param callback 图片上传Callback接口
     */
    public void uploadImage(Context context, CosUploadBean bean, ICosUploadParamCallback callback) {
        if (mIsInit) {
            // Uses the parameter-returning upload routine with an empty signature, so the result
            // arrives through ICosUploadParamCallback.
            CosTransferManager.getInstance().uploadBeanWithParams(context, "", bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 选择视频进行上传
     *
     * @param callback 视频上传参数callback回调
     */
    public void chooseVideoUpload(Activity activity, ICosUploadVideoParamCallback callback) {
        if (mIsInit) {
            CosTransferManager.getInstance().pickAndUploadVideo(activity, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 从路径上传视频文件
     *
     * @param path     视频文件路径
     * @param callback 视频上传Callback接口
     */
    public void videoUploadFromPath(Context context, String path, ICosUploadVideoParamCallback callback) {
        if (mIsInit) {
            // The path is passed on unchecked; a null or empty path is left to CosTransferManager.
            CosTransferManager.getInstance().uploadVideoWithDefaults(context, path, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 上传Bean
     *
     * @param bean    上传文件信息
     * @param callback 视频上传Callback接口
     */
    public void uploadVideo(Context context, CosUploadBean bean, ICosUploadVideoParamCallback callback) {
        if (mIsInit) {
            // Like uploadImage, the signature argument is an empty string.
            CosTransferManager.getInstance().uploadVideoBean(context, "", bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 上传头像
     *
     * @param callback 上传的callback回调
     */
    public void chooseAvatarUpload(Activity activity, ICosUploadParamCallback callback) {
        if (mIsInit) {
            // Needs an Activity, as chooseImageUpload does, and reports -500 through the
            // three-argument onFail when not initialized.
            CosTransferManager.getInstance().uploadAvatar(activity, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 图片下载
     *
     * @param bean     下载文件信息
     * @param callback 文件下载Callback接口
     */
    public void downloadImage(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        if (mIsInit) {
            // Images have their own download routine, separate from downloadBean, which
            // downloadFile uses.
            CosTransferManager.getInstance().downloadImage(context, bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 文件下载
     *
     * @param bean     下载文件信息
     * @param callback 文件下载Callback接口
     */
    public void downloadFile(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        if (mIsInit) {
            // Passes 0 as the extra argument, whereas downloadVideo calls downloadBeanDefault,
            // which takes none.
            CosTransferManager.getInstance().downloadBean(context, bean, 0, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 视频下载
     *
     * @param bean     下载文件信息
     * @param callback 文件下载Callback接口
     */
    public void downloadVideo(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        if (mIsInit) {
            CosTransferManager.getInstance().downloadBeanDefault(context, bean, callback);
        } else {
            if (callback != null) {
                callback.onFail("", -500, "CosAPI CosManager initialized failed");
            }
        }
    }

    /**
     * 清除下载缓存
     */
    public void clearCache() {
        // Runs without checking mIsInit, so the cache can be cleared even if init never succeeded.
        CacheManager.getInstance().clear();
    }
}
