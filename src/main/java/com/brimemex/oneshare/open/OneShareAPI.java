/*
 * Offers the SDK's two entry points through one enum instance. init loads a per-app config file
 * through AssetConfigSource, hands the parsed config to ShareCore and reports the outcome to an
 * optional callback. share checks its arguments, passes the ShareAction to ShareMessenger and then
 * launches OneShareActivity. Bad arguments to either method throw NullPointerException, while
 * failures during config loading go only to the callback.
 */
package com.brimemex.oneshare.open;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.oneshare.config.AssetConfigSource;
import com.brimemex.oneshare.config.ShareConfigSource;
import com.brimemex.oneshare.util.Logger;
import com.brimemex.oneshare.util.ShareStrings;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.core.ShareCore;
import com.brimemex.oneshare.core.ShareMessenger;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

public enum OneShareAPI {
    INSTANCE;

    private final static String TAG = "OneShareAPI";
    /**
     * %1s is a string with minimum width one, so a non-empty appId is inserted unchanged: appId
     * 10086 gives _10086_share.config.
     */
    private final static String SUFFIX_CONFIG_NAME = "_%1s_share.config";

    /**
     * 初始化分享信息
     *
     * @param act      需要Activity 实例
     * @param appId    游戏的AppId，用来获取对应的配置文件
     * @param gameName 游戏的名称，用来获取对应的配置文件
     *
     */
    public void init(Context act, String appId, String gameName, IShareInitCallback callback) {
        // Logging starts before the argument checks, so the failures below are logged too.
        Logger.init();
        Logger.log(TAG, "Share SDK version: 1.3.4");
        if (act == null) {
            Logger.log(TAG, "activity is null!");
            throw new NullPointerException("activity is null!");
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameName)) {
            Logger.log(TAG, "appId or appKey is null!");
            throw new NullPointerException("appId or appKey is null!");
        }

        // gameName goes to the source's constructor, and appId only into the file name passed to
        // load.
        ShareConfigSource source = new AssetConfigSource(act, gameName);
        String fileName = String.format(SUFFIX_CONFIG_NAME, appId);
        try {
            source.load(fileName);
            ShareCore.init(source.getConfig());
            // If load or ShareCore.init throws, only onInitFailed fires; if loading returns a null
            // config without throwing, neither callback fires.
            if (source.getConfig() != null && callback != null) {
                callback.onInitSucceed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "OneShare init error");
            if (callback != null) {
                callback.onInitFailed("OneShare init error");
            }
        }
    }

    /**
     * 分享
     */
    public void share(ShareAction action, Context context) {
        if (context == null) {
            Logger.log(TAG, "context is null!");
            throw new NullPointerException("context is null!");
        }
        if (action == null) {
            Logger.log(TAG, "action is null!");
            throw new NullPointerException("action is null!");
        }
        // Text shares with empty text fail here through both failure callbacks and never reach
        // the share activity.
        if (action.getContentType() == AbstractOneShareBuilder.TEXT && 
                (TextUtils.isEmpty(action.getText()))) {
            if (action.getCallBack() != null) {
                action.getCallBack().onShareFailed(action.getPlatformId(), ShareStrings.CONTENT_EMPTY_MSG);
                action.getCallBack().onShareFailedWithCode(action.getPlatformId(),
                        ShareStrings.CONTENT_EMPTY_CODE,
                        ShareStrings.CONTENT_EMPTY_MSG);
            }
            return;
        }
        // A toString that throws is swallowed, so logging can't stop the share.
        try {
            Logger.log(TAG, "action:" + action.toString());
        } catch (Exception e) {
            e.getMessage();
        }
        // send runs before actionStart, so the action is already with ShareMessenger when the
        // activity launches. Only text content is checked above; image and web contents are
        // checked later, for example by WeChatShareHandler.
        ShareMessenger.INSTANCE.send(action);
        OneShareActivity.actionStart(context);
    }
}
