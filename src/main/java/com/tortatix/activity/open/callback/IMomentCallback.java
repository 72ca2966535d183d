/*
 * Callback pairs for two moment calls, fetching user info and publishing: each gets either the
 * result object or a failure code with a message.
 */
package com.tortatix.activity.open.callback;

import com.tortatix.activity.bean.open.MomentPublish;
import com.tortatix.activity.bean.open.MomentUserInfo;

/**
 * 朋友圈回调接口
 */
public interface IMomentCallback {

    interface OnGetMomentUserInfoCallback {
        void onSuccess(MomentUserInfo info);

        void onFail(int code, String msg);
    }

    interface OnPublishMomentCallback {
        void onSuccess(MomentPublish publish);

        void onFail(int code, String msg);
    }
}
