/*
 * Sends moments requests through one shared client. initGameMoments must run first to store the
 * config; getUserInfo and publishMoment then each hand their path, extra fields and result type to
 * post. post adds the app id and the player's uid, roleId and serverId, sends through
 * RequestManager, and parses the reply with Gson into BaseHttpResponse of the given type. The
 * parsed reply is turned into a call on the caller's callback.
 */
package com.tortatix.activity.moment;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.MomentEntity;
import com.tortatix.activity.bean.open.MomentPublish;
import com.tortatix.activity.bean.open.MomentUserInfo;
import com.tortatix.activity.manager.RequestManager;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 朋友圈服务客户端: POSTs to the moments service at the configured base url, signed with the
 * moments app key as RequestManager signs, answered as {code, message, result}. The player is the
 * one the game set (GameUserInfoHolder).
 */
public class WMGameMoments {

    private static final String TAG = "WMGameMoments";
    private static final String USER_INFO_PATH = "/api/moment/userInfo";
    private static final String PUBLISH_PATH = "/api/moment/publish";

    /**
     * Set by initGameMoments and read on each post; null until then, which post answers with -500.
     */
    private GameMomentConfig mConfig;

    private WMGameMoments() {
    }

    private static class Holder {
        private static final WMGameMoments INSTANCE = new WMGameMoments();
    }

    public static WMGameMoments getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The context is not kept; a later call replaces the config.
     */
    public void initGameMoments(Context context, GameMomentConfig config) {
        mConfig = config;
    }

    public void getUserInfo(Context context, final IGameMomentCallback.UserInfoCallback callback) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a MomentUserInfo
        // inside BaseHttpResponse rather than a plain map.
        post(context, USER_INFO_PATH, new HashMap<String, String>(), new TypeToken<BaseHttpResponse<MomentUserInfo>>() {
        }.getType(), new Answer<MomentUserInfo>() {
            @Override
            public void success(MomentUserInfo result) {
                callback.onResult(result);
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    public void publishMoment(Context context, MomentEntity entity, final IGameMomentCallback.PublishCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The entity travels as one JSON string in the moment field, beside the common fields post
        // adds.
        params.put("moment", JsonUtils.toJson(entity));
        post(context, PUBLISH_PATH, params, new TypeToken<BaseHttpResponse<MomentPublish>>() {
        }.getType(), new Answer<MomentPublish>() {
            @Override
            public void success(MomentPublish result) {
                callback.success(result);
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    private interface Answer<T> {
        void success(T result);

        void fail(int code, String msg);
    }

    /**
     * Checks run in order: no config gives -500, no player gives -501, a failed or unparsable
     * reply gives -503, and a parsed reply with a nonzero code or a null result passes on its own
     * code and message, e.g. {code:0, result:null} fails with code 0.
     */
    private <T> void post(Context context, String path, HashMap<String, String> params, final Type type, final Answer<T> answer) {
        if (mConfig == null) {
            answer.fail(-500, "Not init.");
            return;
        }
        // The player is read on each call, so an identity set after init is still used.
        GameUserInfo user = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        if (user == null) {
            answer.fail(-501, "no game user info.");
            return;
        }
        // These puts change the map passed in, overwriting any caller field of the same name.
        params.put("appId", mConfig.getAppId());
        params.put("uid", nullToEmpty(user.getUid()));
        params.put("roleId", nullToEmpty(user.getRoleId()));
        params.put("serverId", nullToEmpty(user.getServiceId()));
        RequestManager.getInstance().request(context, mConfig.getBaseUrl() + path, mConfig.getAppId(), mConfig.getAppKey(),
                params, true, false, null, null, new ActivitySDK.OnActivityDataListener() {
                    @Override
                    public void onActivityData(boolean success, String data) {
                        Logger.d(TAG, "onActivityData success = " + success + ", data = " + data);
                        // fromJson runs only when the request succeeded; a null from it falls to
                        // the -503 branch.
                        BaseHttpResponse<T> response = success ? JsonUtils.<BaseHttpResponse<T>>fromJson(data, type) : null;
                        if (response == null) {
                            answer.fail(-503, "network error.");
                        } else if (response.getCode() == 0 && response.getResult() != null) {
                            answer.success(response.getResult());
                        } else {
                            answer.fail(response.getCode(), response.getMessage());
                        }
                    }
                });
    }

    /**
     * Applied to the player fields so that an unset uid, roleId or serviceId is sent as "" rather
     * than null.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
