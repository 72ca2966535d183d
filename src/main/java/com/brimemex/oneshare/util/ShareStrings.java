/*
 * Pairs each failure code with its message. A caller passes both together to ShareMessenger, which
 * logs them, reports them to the action's callback and shows the message as a toast.
 */
package com.brimemex.oneshare.util;

/**
 * Codes and texts of the share failures reported to IOneShareCallback.
 */
public class ShareStrings {
    public static final int CONTENT_EMPTY_CODE = 1001;
    public static final String CONTENT_EMPTY_MSG = "分享内容为空";
    public static final int APP_ID_EMPTY_CODE = 1002;
    public static final String APP_ID_EMPTY_MSG = "分享配置中缺少微信AppId";
    public static final int CLIENT_NOT_INSTALLED_CODE = 1003;
    public static final String CLIENT_NOT_INSTALLED_MSG = "未安装微信客户端";
    /**
     * Used by both image callbacks when the download, the compression or the sending throws.
     */
    public static final int IMAGE_ERROR_CODE = 1004;
    public static final String IMAGE_ERROR_MSG = "图片处理失败";
    public static final int IMAGE_INVALID_CODE = 1005;
    public static final String IMAGE_INVALID_MSG = "图片不存在或无法读取";
    public static final int IMAGE_ARGS_INVALID_CODE = 1006;
    public static final String IMAGE_ARGS_INVALID_MSG = "图片参数不合法";
    public static final int WEB_URL_EMPTY_CODE = 1007;
    public static final String WEB_URL_EMPTY_MSG = "网页链接为空";
    public static final int PLATFORM_INVALID_CODE = 1008;
    public static final String PLATFORM_INVALID_MSG = "不支持的分享平台";
}
