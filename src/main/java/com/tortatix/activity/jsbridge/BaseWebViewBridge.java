/*
 * Connects a WebView page to the SDK. attach enables JavaScript and exposes a JsEntry under the
 * subclass's bridge name, and each postMessage reaches handleJsMessage on the main thread with a
 * PageCallback that replies by callbackId. Replies and game messages both go through evaluate,
 * which runs evaluateJavascript on the main thread and skips it once the WebView is gone. The
 * page-load methods report to DfgaReporter and an optional OnLoadListener, and the url-loading
 * methods send non-web schemes to the system. release cancels pending posts and drops the WebView,
 * listener and dialog, after which queued or later replies do nothing.
 */
package com.tortatix.activity.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.dfga.DfgaReporter;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.webview.BridgeContext;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins one WebView's page and the SDK. The page calls {@code <bridge name>.postMessage(json)};
 * a message that carries "callbackId" is answered with
 * {@code window.<bridge name>Callback(callbackId, answer)}. Messages from the game reach
 * {@code window.<bridge name>OnMessage(message)}, whose return value goes back to the game.
 */
public abstract class BaseWebViewBridge {

    /**
     * Besides real load events, onLoadTimeOut also hears main-frame load errors, and
     * ActionHandler's render-page actions call onLoadFinish and onLoadTimeOut.
     */
    public interface OnLoadListener {
        void onLoadStart(String url);

        void onLoadFinish(String url);

        void onLoadTimeOut(String url);
    }

    /**
     * Created anew in each attach, so it is null until attach runs.
     */
    protected ActionHandler actionHandler;
    protected ActivityConfig activityConfig;
    protected BridgeContext bridgeContext;
    /**
     * Taken from the bridge context at construction and cleared by release.
     */
    protected ActivityDialog activityDialog;
    protected WebView webView;
    protected OnLoadListener onLoadListener;
    /**
     * Main-thread handler shared by message dispatch and script evaluation; release removes
     * everything still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseWebViewBridge(BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
        this.activityDialog = bridgeContext.getActivityDialog();
    }

    /**
     * Must run before the page calls the bridge, since message handling relies on the WebView,
     * config and ActionHandler set here.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void attach(WebView webView, ActivityConfig activityConfig) {
        this.webView = webView;
        this.activityConfig = activityConfig;
        this.actionHandler = new ActionHandler(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsEntry(), getBridgeName());
    }

    /**
     * Parses and dispatches one page message; always called on the main thread.
     */
    protected abstract void handleJsMessage(String jsString, JsCallback callback);

    protected abstract String getBridgeName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The object the page sees under the bridge name. Its calls come on the WebView's own thread
     * and are handled on the main thread.
     */
    public class JsEntry {
        /**
         * A message that fails to parse gets an empty callbackId, so it is still dispatched but
         * its reply is dropped.
         */
        @JavascriptInterface
        public void postMessage(final String message) {
            String callbackId = "";
            try {
                callbackId = new JSONObject(message).optString("callbackId");
            } catch (Exception e) {
                Logger.e("postMessage e = " + e.getMessage());
            }
            final JsCallback callback = new PageCallback(callbackId);
            // One main-thread queue keeps dispatch in the order the page posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleJsMessage(message, callback);
                }
            });
        }
    }

    private class PageCallback extends JsCallback {
        private final String callbackId;

        PageCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResult(String result) {
            Logger.d("wp_log_console", "NativeToJs <-- " + result);
            // A message without a callbackId wants no reply, so the result is only logged.
            if (TextUtils.isEmpty(callbackId)) {
                return;
            }
            // Id and result are JSON-quoted into string literals, and the && guard skips the call
            // when the page defines no callback. For a bridge named B, id "7" and result
            // {"code":0} give window.BCallback&&window.BCallback("7","{\"code\":0}").
            evaluate("window." + getBridgeName() + "Callback&&window." + getBridgeName() + "Callback("
                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ")", null);
        }
    }

    private void evaluate(final String script, final ValueCallback<String> valueCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs rather than when queued, because release may clear
                // the WebView in between.
                if (webView != null) {
                    webView.evaluateJavascript(script, valueCallback);
                }
            }
        });
    }

    public void sendToJs(String message) {
        sendToJs(message, null);
    }

    /**
     * The listener, when given, receives the page handler's return value after unquoting; without
     * one the value is discarded.
     */
    public void sendToJs(String message, final ActivitySDK.OnJsResponseListener listener) {
        Logger.d("wp_log_console", "NativeToJs --> " + message);
        ValueCallback<String> valueCallback = null;
        if (listener != null) {
            valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    listener.onJsResponse(unquote(value));
                }
            };
        }
        evaluate("window." + getBridgeName() + "OnMessage&&window." + getBridgeName() + "OnMessage("
                + JSONObject.quote(message) + ")", valueCallback);
    }

    /**
     * evaluateJavascript hands back JSON text: a string answer comes quoted.
     */
    private static String unquote(String value) {
        // A quoted value is parsed as the single element of a JSON array, so "\"hi\"" becomes hi.
        // Numbers, objects and null come back as given.
        if (value != null && value.startsWith("\"")) {
            try {
                return new JSONArray("[" + value + "]").getString(0);
            } catch (Exception e) {
                Logger.e("unquote e = " + e.getMessage());
            }
        }
        return value;
    }

    private String pageType() {
        // Reported as survey only when a config marks it so; with no config it is activity.
        return activityConfig != null && activityConfig.isSurvey ? "survey" : "activity";
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DfgaReporter.getInstance().reportStartOpenWebUrl(url, pageType());
        if (onLoadListener != null) {
            onLoadListener.onLoadStart(url);
        }
    }

    public void onPageFinished(WebView view, String url) {
        DfgaReporter.getInstance().reportFinishOpenWebUrl(url, pageType());
        if (onLoadListener != null) {
            onLoadListener.onLoadFinish(url);
        }
    }

    @SuppressLint("NewApi")
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count; errors for subresources, or a null request, are ignored.
        if (request == null || !request.isForMainFrame()) {
            return;
        }
        String url = request.getUrl().toString();
        // A main-frame load error reaches the listener as a timeout.
        DfgaReporter.getInstance().reportErrorOpenWebUrl(url, pageType(),
                error == null ? "" : String.valueOf(error.getDescription()));
        if (onLoadListener != null) {
            onLoadListener.onLoadTimeOut(url);
        }
    }

    /**
     * True blocks the request.
     */
    public boolean shouldInterceptRequest(WebView view, String url) {
        return false;
    }

    @SuppressLint("NewApi")
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * http(s) pages load in the view; other schemes (tel:, market:, an app's own) go to the
     * system.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the url itself; file and about urls stay in the
        // view, and a null url falls through to the WebView too.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("about:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.e("shouldOverrideUrlLoading e = " + e.getMessage());
        }
        // True even when no app handles the url, so the WebView never tries to load a non-web
        // scheme itself.
        return true;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Queued dispatches and scripts are removed first, then the interface name is removed from the
     * WebView.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeJavascriptInterface(getBridgeName());
        }
        webView = null;
        onLoadListener = null;
        activityDialog = null;
    }
}
