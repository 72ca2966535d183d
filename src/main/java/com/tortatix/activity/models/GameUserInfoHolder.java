package com.tortatix.activity.models;

import android.content.Context;

/**
 * 保存游戏设置的玩家身份
 */
public class GameUserInfoHolder {

    private volatile GameUserInfo gameUserInfo;

    private GameUserInfoHolder() {
    }

    private static class InstanceHolder {
        private static final GameUserInfoHolder INSTANCE = new GameUserInfoHolder();
    }

    public static GameUserInfoHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setGameUserInfoBean(Context context, GameUserInfo gameUserInfo) {
        this.gameUserInfo = gameUserInfo;
    }

    /**
     * @return 游戏设置的玩家身份, 没有设置时为 null
     */
    public GameUserInfo getGameUserInfoBean(Context context) {
        return gameUserInfo;
    }
}
