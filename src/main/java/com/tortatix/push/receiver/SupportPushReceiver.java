package com.tortatix.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Where the vendor clients report registration: a broadcast to the app's own package with a
 * result code (200 = registered) and the token. Declared in the manifest.
 */
public class SupportPushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTER_RESULT = "com.tortatix.push.action.REGISTER_RESULT";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TOKEN = "token";

    private static RegisterListener registerListener;

    public static void setRegisterListener(RegisterListener listener) {
        registerListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (registerListener != null && ACTION_REGISTER_RESULT.equals(intent.getAction())) {
            registerListener.onRegisterResult(context, intent.getIntExtra(EXTRA_CODE, 0), intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    public interface RegisterListener {
        void onRegisterResult(Context context, int resultCode, String token);
    }
}
