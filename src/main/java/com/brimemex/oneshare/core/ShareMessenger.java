package com.brimemex.oneshare.core;

import android.app.Activity;
import android.widget.Toast;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.Logger;

/**
 * Hands the pending share action to the share activity, and reports a failed share to the
 * action's callback and to the player, then closes the share activity.
 */
public enum ShareMessenger {
    INSTANCE;

    private static final String TAG = "ShareMessenger";
    private ShareAction action;

    public void send(ShareAction action) {
        this.action = action;
    }

    ShareAction getAction() {
        return action;
    }

    public void showMessage(Activity activity, int code, String msg) {
        Logger.log(TAG, "share failed: " + code + " " + msg);
        IOneShareCallback callBack = action == null ? null : action.getCallBack();
        if (callBack != null) {
            callBack.onShareFailed(action.getPlatformId(), msg);
            callBack.onShareFailedWithCode(action.getPlatformId(), code, msg);
        }
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public void showError(Activity activity, int code, Exception e, String msg) {
        Logger.log(TAG, "share error: " + e);
        showMessage(activity, code, msg);
    }
}
