package com.tortatix.push.core.oppo;

import android.content.Context;

import com.tortatix.push.core.VendorPushClient;

/** Stand-in for the OPPO push client (see VendorPushClient). */
public class OppoPushClient extends VendorPushClient {
    public OppoPushClient(Context context, String appId, String appKey) {
        super("oppo", appId, appKey);
    }
}
