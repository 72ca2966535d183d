/*
 * Groups the two callbacks of the moments client: a request answers through fail with a code and
 * message, or through the method that carries the result.
 */
package com.tortatix.activity.moment;

import com.tortatix.activity.bean.open.MomentPublish;
import com.tortatix.activity.bean.open.MomentUserInfo;

/**
 * Answers of WMGameMoments.
 */
public interface IGameMomentCallback {

    interface UserInfoCallback {
        void fail(int code, String msg);

        void onResult(MomentUserInfo result);
    }

    interface PublishCallback {
        void fail(int code, String msg);

        void success(MomentPublish momentPublish);
    }
}
