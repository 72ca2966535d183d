package com.tortatix.push.core.huawei;

import android.content.Context;

import com.tortatix.push.core.VendorPushClient;

/** Stand-in for the Huawei HMS Push Kit client (see VendorPushClient); its credentials come from the app's vendor config, not the push server. */
public class HuaweiPushClient extends VendorPushClient {
    public HuaweiPushClient(Context context) {
        super("huawei", null, null);
    }
}
