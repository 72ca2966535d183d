package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.wechat.WeChatShareHandler;

/**
 * A see-through activity that runs the pending share: it hands the action from ShareMessenger,
 * with the config from ShareCore, to the WeChat handler, and closes when the player comes back.
 */
public class OneShareActivity extends Activity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OneShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareAction action = ShareMessenger.INSTANCE.getAction();
        if (action == null) {
            finish();
            return;
        }
        ShareCore.ShareHandler handler = new WeChatShareHandler();
        handler.initialize(this, ShareCore.getConfig());
        handler.share(action);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
