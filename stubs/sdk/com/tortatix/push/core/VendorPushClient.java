package com.tortatix.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.push.base.ISupportPushClient;
import com.tortatix.push.base.PushOpenListener;
import com.tortatix.push.receiver.SupportPushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a phone vendor's push client and its system push service, which do not run here.
 * Registering answers as the vendor service does: a token for this app and its credentials (the
 * same each time), sent as a broadcast to SupportPushReceiver, so it arrives on the main thread.
 * Opening succeeds, on the main thread.
 */
public abstract class VendorPushClient implements ISupportPushClient {

    private final String vendor;
    private final String appId;
    private final String appKey;
    private String deviceId;

    protected VendorPushClient(String vendor, String appId, String appKey) {
        this.vendor = vendor;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void register(Context context) {
        String token = vendor + ":" + UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId + "/" + appKey)
                .getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(new Intent(SupportPushReceiver.ACTION_REGISTER_RESULT).setPackage(context.getPackageName())
                .putExtra(SupportPushReceiver.EXTRA_CODE, 200).putExtra(SupportPushReceiver.EXTRA_TOKEN, token));
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void open(final PushOpenListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.openSuccess();
            }
        });
    }
}
