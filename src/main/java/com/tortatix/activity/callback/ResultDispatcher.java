/*
 * Keeps one pending listener for each ActivityConfig and hands it the outcome once, on the main
 * thread. register stores the listener; dispatchSuccess or dispatchError removes it and posts the
 * call, so a later dispatch for the same config finds nothing and does nothing.
 */
package com.tortatix.activity.callback;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.manager.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 把 showActivityListByTypes 的结果交给那次调用的监听器 (按 config 登记, 在主线程回调)
 */
public class ResultDispatcher {

    /**
     * Keyed by the config object, so lookups rely on ActivityConfig's equals and hashCode;
     * registering again for an equal config replaces the earlier listener, which is then never
     * called.
     */
    private final Map<ActivityConfig, ActivitySDK.OnShowActivityListByTypeListener> listeners = new HashMap<>();

    private ResultDispatcher() {
    }

    private static class InstanceHolder {
        private static final ResultDispatcher INSTANCE = new ResultDispatcher();
    }

    public static ResultDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void register(ActivityConfig config, ActivitySDK.OnShowActivityListByTypeListener listener) {
        listeners.put(config, listener);
    }

    /**
     * Removing under the lock lets only one dispatch obtain a given listener.
     */
    private synchronized ActivitySDK.OnShowActivityListByTypeListener take(ActivityConfig config) {
        return listeners.remove(config);
    }

    public void dispatchSuccess(ActivityConfig config) {
        final ActivitySDK.OnShowActivityListByTypeListener listener = take(config);
        if (listener != null) {
            SdkConfig.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    public void dispatchError(ActivityConfig config, final int code, final String msg) {
        final ActivitySDK.OnShowActivityListByTypeListener listener = take(config);
        if (listener != null) {
            SdkConfig.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(code, msg);
                }
            });
        }
    }
}
