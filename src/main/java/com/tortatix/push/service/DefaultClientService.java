package com.tortatix.push.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.service.ClientService;
import com.tortatix.push.receiver.SupportPushReceiver;

/**
 * Manifest check: the registration result of every client arrives through SupportPushReceiver,
 * so the app must declare it. Fails with 10002.
 */
public class DefaultClientService implements ClientService {

    @Override
    public void check(Context context) throws PushClientInitException {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, SupportPushReceiver.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PushClientInitException(10002, SupportPushReceiver.class.getName() + " is not declared in AndroidManifest.xml");
        }
    }
}
