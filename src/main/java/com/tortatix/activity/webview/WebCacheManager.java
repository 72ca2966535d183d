package com.tortatix.activity.webview;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each registered WebView a key (the webViewId of page messages). The default key is the
 * latest view still registered, so messages without an id reach the page shown last.
 */
public class WebCacheManager {
    private final Map<WebView, String> keys = new WeakHashMap<>();
    private final List<String> order = new ArrayList<>();
    private int nextId = 1;

    private WebCacheManager() {
    }

    public static WebCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void register(WebView webView) {
        if (webView == null) {
            return;
        }
        String key = keys.get(webView);
        if (key == null) {
            key = "webview_" + nextId++;
            keys.put(webView, key);
        }
        order.remove(key);
        order.add(key);
    }

    public synchronized void unregister(WebView webView) {
        if (webView == null) {
            return;
        }
        String key = keys.remove(webView);
        if (key != null) {
            order.remove(key);
        }
    }

    public synchronized String getKey(WebView webView) {
        return webView == null ? null : keys.get(webView);
    }

    public synchronized String getDefaultKey() {
        return order.isEmpty() ? null : order.get(order.size() - 1);
    }

    /**
     * Drops the page's cached files and history; the view stays registered.
     */
    public void clear(WebView webView) {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    private static class InstanceHolder {
        private static final WebCacheManager INSTANCE = new WebCacheManager();
    }
}
