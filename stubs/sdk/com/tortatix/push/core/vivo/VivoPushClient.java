package com.tortatix.push.core.vivo;

import android.content.Context;

import com.tortatix.push.core.VendorPushClient;

/** Stand-in for the vivo push client (see VendorPushClient); its credentials come from the app's manifest, not the push server. */
public class VivoPushClient extends VendorPushClient {
    public VivoPushClient(Context context) {
        super("vivo", null, null);
    }
}
