package com.tortatix.push.base;

import android.content.Context;

import com.tortatix.push.base.exception.PushClientInitException;

/**
 * A vendor push channel. The agent makes it register; the token comes back through
 * SupportPushReceiver. Then OpenPushAssist hands it the device id and opens it.
 */
public interface ISupportPushClient {

    void register(Context context) throws PushClientInitException;

    void setDeviceId(String deviceId);

    void open(PushOpenListener listener);
}
