/*
 * Configures the game moments module and forwards user-info and publish requests to WMGameMoments,
 * turning its callbacks into IMomentCallback ones. init builds a GameMomentConfig from the app
 * credentials, using a fixed default base address when baseurl is null or empty. Each request
 * wraps the caller's callback in an adapter that passes codes, messages and results through
 * unchanged. No initialization state is kept here, so call order is not checked.
 */
package com.tortatix.activity.open.sub;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.bean.open.MomentEntity;
import com.tortatix.activity.bean.open.MomentPublish;
import com.tortatix.activity.bean.open.MomentUserInfo;
import com.tortatix.activity.moment.GameMomentConfig;
import com.tortatix.activity.moment.IGameMomentCallback;
import com.tortatix.activity.moment.WMGameMoments;
import com.tortatix.activity.open.callback.IMomentCallback;

/**
 * 高端功能模块 朋友圈 管理 API接口
 */
public class MomentAPI {

    private MomentAPI() {
    }

    private static class MomentApiHolder {
        public static final MomentAPI INSTANCE = new MomentAPI();
    }

    public static MomentAPI getInstance() {
        return MomentApiHolder.INSTANCE;
    }

    /**
     * 朋友圈初始化配置
     *
     * @param appId      开发者应用id
     * @param appKey     开发者应用key
     * @param baseurl    区服baseurl，为空时使用默认地址
     */
    public void init(Context context, String appId, String appKey, String baseurl) {
        // A null or empty baseurl selects the built-in default address; any other value is used
        // unchanged.
        GameMomentConfig config = new GameMomentConfig.Builder()
                .setAppId(appId).setAppKey(appKey)
                .setBaseUrl(TextUtils.isEmpty(baseurl) ? "https://zone.example" : baseurl)
                .build();
        WMGameMoments.getInstance().initGameMoments(context, config);
    }

    /**
     * 获取朋友圈个人信息
     */
    public void getMomentUserInfo(Context context, final IMomentCallback.OnGetMomentUserInfoCallback callback) {
        // The adapter maps fail to onFail and onResult to onSuccess. With a null callback the
        // request still runs, but its outcome is dropped.
        WMGameMoments.getInstance().getUserInfo(context, new IGameMomentCallback.UserInfoCallback() {
            @Override
            public void fail(int code, String msg) {
                if (null != callback) callback.onFail(code, msg);
            }

            @Override
            public void onResult(MomentUserInfo result) {
                if (null != callback) callback.onSuccess(result);
            }
        });
    }

    /**
     * 动态发布
     *
     * @param entity 发布内容
     * @param callback 发布结果回调
     */
    public void publishMoment(Context context, MomentEntity entity, final IMomentCallback.OnPublishMomentCallback callback){
        // Same adapter pattern: the PublishCallback's success result is forwarded to onSuccess as
        // received, and fail maps to onFail.
        WMGameMoments.getInstance().publishMoment(context, entity, new IGameMomentCallback.PublishCallback() {
            @Override
            public void fail(int code, String msg) {
                if (null != callback) callback.onFail(code, msg);
            }

            @Override
            public void success(MomentPublish momentPublishVO) {
                if (null != callback) callback.onSuccess(momentPublishVO);
            }
        });
    }
}
