package com.tortatix.activity.webview;

import android.content.Context;

import com.tortatix.activity.dialog.ActivityDialog;

/**
 * What a bridge acts on: the WebView's context and, for an activity page, its dialog.
 */
public class BridgeContext {
    private final Context context;
    private final ActivityDialog activityDialog;

    public BridgeContext(Context context) {
        this(context, null);
    }

    public BridgeContext(Context context, ActivityDialog activityDialog) {
        this.context = context;
        this.activityDialog = activityDialog;
    }

    public Context getContext() {
        return context;
    }

    public ActivityDialog getActivityDialog() {
        return activityDialog;
    }
}
