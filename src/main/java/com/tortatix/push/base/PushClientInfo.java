package com.tortatix.push.base;

import android.content.Context;

/** A client that passed the agent's check, with the context it registers in. */
public class PushClientInfo {
    private final Context context;
    private final ISupportPushClient client;

    public PushClientInfo(Context context, ISupportPushClient client) {
        this.context = context;
        this.client = client;
    }

    public Context getContext() {
        return context;
    }

    public ISupportPushClient getClient() {
        return client;
    }
}
