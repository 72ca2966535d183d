package com.tortatix.activity.jsbridge.listener;

import com.tortatix.activity.jsbridge.BaseWebViewBridge;

/**
 * Load events of a dialog's page; the methods are those of BaseWebViewBridge.OnLoadListener.
 */
public interface OnLoadListener extends BaseWebViewBridge.OnLoadListener {
}
