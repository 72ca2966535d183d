package com.tortatix.activity.moment;

import android.content.Context;

import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;

/**
 * 登录数据 given to the moments page: the app id and the player the game has set.
 */
public class AppGameInfo {

    private String appId;
    private String uid;
    private String serverId;
    private String roleId;
    private String token;

    public AppGameInfo(Context context) {
        appId = SdkConfig.getInstance().getAppId();
        GameUserInfo user = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        if (user != null) {
            uid = user.getUid();
            serverId = user.getServiceId();
            roleId = user.getRoleId();
            token = user.getToken();
        }
    }
}
