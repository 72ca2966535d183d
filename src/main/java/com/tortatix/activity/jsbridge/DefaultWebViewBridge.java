package com.tortatix.activity.jsbridge;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.manager.ErrorCodeManager;
import com.tortatix.activity.webview.BridgeContext;
import com.tortatix.jsbridge.JsCallback;

/**
 * Bridge of a WebView without a dialog (the game's UniWebView, the live view): every page
 * message goes to the game's OnJsActionListener, and its answer back to the page.
 */
public class DefaultWebViewBridge extends BaseWebViewBridge {

    public DefaultWebViewBridge(BridgeContext bridgeContext) {
        super(bridgeContext);
    }

    @Override
    protected void handleJsMessage(String jsString, final JsCallback callback) {
        if (activityConfig == null || activityConfig.mOnJsActionListener == null) {
            callback.onResult(ErrorCodeManager.getInstance().getErrorMessage(-4));
            return;
        }
        activityConfig.mOnJsActionListener.onJsAction(jsString, new ResultCallBack() {
            @Override
            public void onResult(String result) {
                callback.onResult(result);
            }
        });
    }

    @Override
    protected String getBridgeName() {
        return "sdkweb";
    }
}
