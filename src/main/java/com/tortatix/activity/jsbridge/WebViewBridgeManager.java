/*
 * Process-wide registry that maps each WebView's cache key to the bridge serving it. init
 * registers the WebView with WebCacheManager, picks the activity bridge when a dialog is given and
 * the default bridge otherwise, attaches it and stores it; the WebView client callbacks then look
 * up that bridge by key and forward to it, doing nothing when none is found. release must be
 * called when a WebView is done, to remove and release its bridge before the WebView is
 * unregistered.
 */
package com.tortatix.activity.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.webview.BridgeContext;
import com.tortatix.activity.webview.WebCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewBridgeManager {

    /**
     * Synchronized map, so single lookups and updates from different threads see consistent
     * entries; no code here iterates it, so no extra locking is needed.
     */
    private volatile Map<String, BaseWebViewBridge> mWebViewBridge = Collections.synchronizedMap(new HashMap<String, BaseWebViewBridge>());

    private WebViewBridgeManager() {
    }

    /**
     * The holder class is loaded on the first call, and the JVM initializes it once even under
     * concurrent first calls, so no explicit locking is needed.
     */
    public static WebViewBridgeManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * webView 注册
     */
    @Deprecated
    public void init(WebView webView, ActivityConfig activityConfig, ActivityDialog dialog) {
        WebCacheManager.getInstance().register(webView);
        BaseWebViewBridge baseWebViewBridge;
        if (dialog == null) {
            baseWebViewBridge = new DefaultWebViewBridge(new BridgeContext(webView.getContext()));
        } else {
            //活动
            baseWebViewBridge = new ActionWebViewBridge(new BridgeContext(webView.getContext(), dialog));
        }
        // Attached before it is stored, so a message routed to this key finds a bridge that
        // already has its config.
        baseWebViewBridge.attach(webView, activityConfig);
        Logger.d("WebViewBridgeManager init activityDialog = " + dialog + ", webViewBridge = " + baseWebViewBridge);
        // A second init for the same key replaces the stored bridge.
        mWebViewBridge.put(WebCacheManager.getInstance().getKey(webView), baseWebViewBridge);
    }

    /**
     * 给 js 发消息,此类消息不带 sendToJs 回调
     */
    public void nativeToJs(String message) {
        // With no WebView given, the target comes from the message's webViewId or, failing that,
        // the default key.
        nativeToJsWithWebView(message, null);
    }

    /**
     * 给 js 发消息,此类消息带 sendToJs 回调
     */
    public void nativeToJs(String message, ActivitySDK.OnJsResponseListener listener) {
        nativeToJsWithWebView(message, null, listener);
    }

    /**
     * 给指定的WebView 发消息,此类消息不带 sendToJs 回调
     */
    public void nativeToJsWithWebView(String message, WebView webView) {
        if (webView != null) {
            BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
            if (baseWebViewBridge != null) {
                baseWebViewBridge.sendToJs(message);
                return;
            }
        }
        //未获取到webView，需要从message中获取webViewId，再查询
        String messageWebViewId = "";
        // Example: {"webViewId":"w2"} routes to the bridge stored under w2, while a message
        // without that field, or one that isn't JSON, routes to the default key.
        try {
            JSONObject jsonObject = new JSONObject(message);
            messageWebViewId = jsonObject.optString("webViewId");
        } catch (Exception e) {
        }
        String webViewId = TextUtils.isEmpty(messageWebViewId) ? WebCacheManager.getInstance().getDefaultKey() : messageWebViewId;
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(webViewId);
        // When no bridge is registered under that key the message is dropped with no log or error.
        if (baseWebViewBridge != null) {
            baseWebViewBridge.sendToJs(message);
        }
    }

    /**
     * 给指定的WebView 发消息,此类消息带 sendToJs 回调
     */
    public void nativeToJsWithWebView(String message, WebView webView, ActivitySDK.OnJsResponseListener listener) {
        // Same lookup order as the overload without a listener; the listener travels with the
        // message to the chosen bridge.
        if (webView != null) {
            BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
            if (baseWebViewBridge != null) {
                baseWebViewBridge.sendToJs(message, listener);
                return;
            }
        }
        //未获取到webView，需要从message中获取webViewId，再查询
        String messageWebViewId = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            messageWebViewId = jsonObject.optString("webViewId");
        } catch (Exception e) {
        }
        String webViewId = TextUtils.isEmpty(messageWebViewId) ? WebCacheManager.getInstance().getDefaultKey() : messageWebViewId;
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(webViewId);
        if (baseWebViewBridge != null) {
            baseWebViewBridge.sendToJs(message, listener);
        }
    }

    public void onActivityResult(WebView webView, int requestCode, int resultCode, Intent data) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        if (baseWebViewBridge != null) {
            baseWebViewBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPageFinished(WebView webView, String url) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        Logger.d("WebViewBridgeManager onPageFinished = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            baseWebViewBridge.onPageFinished(webView, url);
        }
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        Logger.d("WebViewBridgeManager onPageStarted = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            baseWebViewBridge.onPageStarted(webView, url, favicon);
        }
    }

    /**
     * WebResourceRequest and WebResourceError belong to newer Android API levels, and the lint
     * check for that is suppressed here.
     */
    @SuppressLint("NewApi")
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        Logger.d("WebViewBridgeManager onReceivedError = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            baseWebViewBridge.onReceivedError(webView, request, error);
        }
    }

    public void release(WebView webView) {
        // The bridge is removed and released first, and the WebView is unregistered from the cache
        // only after the key lookup, so the key used matches the one init stored.
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.remove(WebCacheManager.getInstance().getKey(webView));
        if (baseWebViewBridge != null) {
            baseWebViewBridge.release();
        }
        Logger.d("WebViewBridgeManager release baseWebviewBridge = " + baseWebViewBridge);
        WebCacheManager.getInstance().unregister(webView);
    }

    public void setOnLoadListener(WebView webView, BaseWebViewBridge.OnLoadListener onLoadListener) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        if (baseWebViewBridge != null) {
            baseWebViewBridge.setOnLoadListener(onLoadListener);
        }
    }

    public boolean shouldInterceptRequest(WebView webView, String url) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(webView));
        Logger.d("WebViewBridgeManager shouldInterceptRequest = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            return baseWebViewBridge.shouldInterceptRequest(webView, url);
        }
        // With no bridge for this WebView the request is not intercepted.
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(view));
        Logger.d("WebViewBridgeManager shouldOverrideUrlLoading = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            return baseWebViewBridge.shouldOverrideUrlLoading(view, request);
        }
        // Returning false lets the WebView load the url itself, which is what happens when no
        // bridge is registered.
        return false;
    }

    /**
     * String-url overload for the older client callback, otherwise identical.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BaseWebViewBridge baseWebViewBridge = mWebViewBridge.get(WebCacheManager.getInstance().getKey(view));
        Logger.d("WebViewBridgeManager shouldOverrideUrlLoading = " + baseWebViewBridge);
        if (baseWebViewBridge != null) {
            return baseWebViewBridge.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }

    private static final class SingletonHolder {
        /**
         * The singleton outlives every activity, and its map holds bridges built from WebView
         * contexts until release removes them; the lint warning for that is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private static final WebViewBridgeManager instance = new WebViewBridgeManager();
    }
}
