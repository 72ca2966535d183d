package com.tortatix.dfga.sdk.netcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * State shared by the check tasks: the game's identity, a background executor for the network
 * work and a handler that posts results to the main thread.
 */
public abstract class BaseCheckTask {
    protected Context context;
    protected String appId;
    protected String gameType;
    protected String gameName;
    protected String gameId;
    protected Executor executor = Executors.newSingleThreadExecutor();
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseCheckTask(Context context) {
        this.context = context;
    }
}
