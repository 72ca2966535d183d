/*
 * Keeps one process-wide player identity and the context given with it, in a singleton created on
 * first use through the holder class.
 */
package com.tortatix.activity.models;

import android.content.Context;

/**
 * 保存游戏设置的玩家身份
 */
public class GameUserInfoHolder {

    /**
     * volatile so a value set on one thread is seen by readers on another without locking; the two
     * fields are written one after another, not as an atomic pair.
     */
    private volatile GameUserInfo gameUserInfo;
    private volatile Context context;

    private GameUserInfoHolder() {
    }

    private static class InstanceHolder {
        private static final GameUserInfoHolder INSTANCE = new GameUserInfoHolder();
    }

    public static GameUserInfoHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaces both values; passing null clears the identity, after which a moments request fails
     * with -501.
     */
    public void setGameUserInfoBean(Context context, GameUserInfo gameUserInfo) {
        this.gameUserInfo = gameUserInfo;
        this.context = context;
    }

    /**
     * @return 设置玩家身份时给的 context, 没有设置时为 null
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return 游戏设置的玩家身份, 没有设置时为 null
     */
    public GameUserInfo getGameUserInfoBean(Context context) {
        return gameUserInfo;
    }
}
