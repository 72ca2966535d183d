/*
 * Single-method callback through which the game answers with a string.
 */
package com.tortatix.activity.callback;

/**
 * 游戏对页面转来的动作的回答
 */
public interface ResultCallBack {
    void onResult(String result);
}
