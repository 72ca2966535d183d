/*
 * Passes a WebView's page events to the WebViewBridgeManager singleton first, then to the wrapped
 * client if there is one. The load decisions also go to the bridge first: when the bridge takes a
 * url, the wrapped client is never asked. The wrapped client's own answer counts only when the
 * bridge declines.
 */
package com.tortatix.activity.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.jsbridge.WebViewBridgeManager;

/**
 * Reports a WebView's page events to its bridge (WebViewBridgeManager), then to the client the
 * view had before (the game's, for a UniWebView), if any.
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * May be null; every callback checks it before forwarding, so a wrapper built with null
     * reports only to the bridge.
     */
    private final WebViewClient inner;

    public BridgeWebViewClient(WebViewClient inner) {
        this.inner = inner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bridge is called first and the wrapped client second; every callback here keeps that
        // order.
        WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
        if (inner != null) {
            inner.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewBridgeManager.getInstance().onPageFinished(view, url);
        if (inner != null) {
            inner.onPageFinished(view, url);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
        if (inner != null) {
            inner.onReceivedError(view, request, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (WebViewBridgeManager.getInstance().shouldInterceptRequest(view, url)) {
            // When the bridge claims the url, the page gets a text/plain response with no body
            // instead of the real load, and the wrapped client is not consulted.
            return new WebResourceResponse("text/plain", "utf-8", null);
        }
        return inner != null ? inner.shouldInterceptRequest(view, url) : null;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Short-circuit: once the bridge handles the request, the wrapped client never sees it;
        // its answer matters only when the bridge returns false.
        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request)
                || (inner != null && inner.shouldOverrideUrlLoading(view, request));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url)
                || (inner != null && inner.shouldOverrideUrlLoading(view, url));
    }
}
