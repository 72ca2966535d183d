/*
 * A failed share calls both methods, the second also carrying the code.
 */
package com.brimemex.oneshare.open;

/**
 * 分享失败的回调，由分享的游戏实现
 */
public interface IOneShareCallback {
    void onShareFailed(int platformId, String msg);

    void onShareFailedWithCode(int platformId, int code, String msg);
}
