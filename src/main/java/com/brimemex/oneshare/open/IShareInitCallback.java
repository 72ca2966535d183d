/*
 * Game callback reporting whether share initialization succeeded, with a failure message.
 */
package com.brimemex.oneshare.open;

/**
 * 初始化结果的回调，由游戏实现
 */
public interface IShareInitCallback {
    void onInitSucceed();

    void onInitFailed(String msg);
}
