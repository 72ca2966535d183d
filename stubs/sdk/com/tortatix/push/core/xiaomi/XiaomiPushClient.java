package com.tortatix.push.core.xiaomi;

import android.content.Context;

import com.tortatix.push.core.VendorPushClient;

/** Stand-in for the Xiaomi MiPush client (see VendorPushClient). */
public class XiaomiPushClient extends VendorPushClient {
    public XiaomiPushClient(Context context, String appId, String appKey) {
        super("xiaomi", appId, appKey);
    }
}
