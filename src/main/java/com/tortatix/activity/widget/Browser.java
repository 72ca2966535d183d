/*
 * Lays out a bar at the top, hidden until its style is above 0, with a WebView placed below it.
 * Navigation goes through a BridgeWebViewClient that has no wrapped client; when the bridge
 * declines a url, the load may be sent to an offline copy instead. A page's file input becomes an
 * activity start through the listener, and the host must pass the result back through
 * onFileChosen. The bar is rebuilt whenever the survey flag or the bar style changes. close
 * releases the bridge and destroys the WebView, so the Browser is not usable afterwards.
 */
package com.tortatix.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.offline.OfflineHtmlManager;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.ResUtils;
import com.tortatix.activity.webview.BridgeWebViewClient;

/**
 * The page view of a dialog: a WebView under an optional bar. Bar styles: 0 none, 1 a close
 * button, 2 a close button and an "open in browser" button. A page url may set them with the
 * query parameters barStyle and bgColor (hex without '#').
 */
public class Browser extends RelativeLayout {
    /**
     * The host tells file-chooser results apart by this request code and hands them to
     * onFileChosen.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5702;

    /**
     * Callbacks to the host. Every call site checks for a null listener, so a Browser without one
     * ignores bar clicks and bgColor, and refuses file choosers.
     */
    public interface BrowserListener {
        void onClose();

        void onStartActivity(Intent intent, int requestCode);

        void onOpenUrl(String currentUrl);

        void onBackgroundColorChanged(String bgColor);
    }

    private final WebView webView;
    private final LinearLayout bar;
    private BrowserListener listener;
    private int barStyle;
    private boolean survey;
    /**
     * False by default; while false, loadOffline leaves every navigation alone.
     */
    private boolean offlineEnable;
    /**
     * The page callback waiting between onShowFileChooser and onFileChosen; only one is held, so a
     * newer chooser replaces the older one.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public Browser(Context context) {
        super(context);
        bar = new LinearLayout(context);
        // The generated id is needed for the BELOW rule that places the WebView under the bar.
        bar.setId(View.generateViewId());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // No wrapped client is passed, so the order is the bridge first, then the offline
        // redirect.
        webView.setWebViewClient(new BridgeWebViewClient(null) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The offline lookup runs only when the bridge declines the url.
                return super.shouldOverrideUrlLoading(view, url) || loadOffline(url);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Sends the request form through the string form, so both paths apply the same
                // bridge and offline checks.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // With no listener, nothing can start a chooser, so the request is reported as not
                // handled.
                if (listener == null) {
                    return false;
                }
                fileCallback = callback;
                // The listener starts the intent; its result has to come back through
                // onFileChosen, which completes the stored callback.
                listener.onStartActivity(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webParams.addRule(BELOW, bar.getId());
        addView(webView, webParams);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnBrowserListener(BrowserListener listener) {
        this.listener = listener;
    }

    /**
     * Size of the page box in the config's units.
     */
    public void setWebSize(int width, int height) {
        // These are the same params given to addView, so changing only the width and height keeps
        // the BELOW rule in place.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = DisplayManager.getInstance().adjustSize(getContext(), width);
        params.height = DisplayManager.getInstance().adjustSize(getContext(), height);
        webView.setLayoutParams(params);
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
        // The survey flag changes the lowest bar style allowed, so the bar is rebuilt at once.
        showBar();
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
        showBar();
    }

    /**
     * Reads barStyle and bgColor from the url's query, when it has them.
     */
    public void parseBarStyle(String url) {
        try {
            Uri uri = Uri.parse(url);
            String style = uri.getQueryParameter("barStyle");
            if (!TextUtils.isEmpty(style)) {
                // A value that is not a number throws NumberFormatException, which is caught
                // below; the bar keeps its old style, and the bgColor read is skipped too.
                setBarStyle(Integer.parseInt(style));
            }
            String bgColor = uri.getQueryParameter("bgColor");
            if (!TextUtils.isEmpty(bgColor) && listener != null) {
                // Only the listener applies the colour; the value gets a '#' prefix, so
                // bgColor=ff0000 gives "#ff0000".
                listener.onBackgroundColorChanged("#" + bgColor);
            }
        } catch (Exception e) {
            Logger.e("parseBarStyle e = " + e.getMessage());
        }
    }

    public void loadUrl(String url) {
        Logger.d("Browser loadUrl " + url);
        // The bar and background are taken from the url's query before loading starts.
        parseBarStyle(url);
        webView.loadUrl(url);
    }

    /**
     * Answers true only when it has sent the WebView to a different url; that stops the original
     * load.
     */
    private boolean loadOffline(String url) {
        if (!offlineEnable) {
            return false;
        }
        String offlineUrl = OfflineHtmlManager.getInstance().getOfflineUrl(getContext().getApplicationContext(), url);
        // When the manager returns the same url, the WebView loads it normally.
        if (TextUtils.equals(offlineUrl, url)) {
            return false;
        }
        webView.loadUrl(offlineUrl);
        return true;
    }

    public void setTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The file a page's file input asked for, or none.
     */
    public void onFileChosen(int resultCode, Intent data) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Clearing the field after delivery turns a late or repeated result into a no-op.
            fileCallback = null;
        }
    }

    private void showBar() {
        // The bar is emptied first, so repeated calls don't stack buttons.
        bar.removeAllViews();
        // A survey always shows at least the close button: survey with barStyle 0 gives 1, while
        // barStyle 2 stays 2.
        int style = survey ? Math.max(barStyle, 1) : barStyle;
        bar.setVisibility(style > 0 ? VISIBLE : GONE);
        if (style > 0) {
            bar.addView(barButton("wp_act_web_close", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }));
        }
        // Style 2 or higher adds the open-in-browser button after the close button.
        if (style > 1) {
            bar.addView(barButton("wp_act_web_open_browser", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the url currently shown, which after navigation may differ from
                        // the one first loaded.
                        listener.onOpenUrl(webView.getUrl());
                    }
                }
            }));
        }
    }

    private Button barButton(String textName, OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(ResUtils.getString(getContext(), textName));
        button.setOnClickListener(onClick);
        return button;
    }

    public void close() {
        // The bridge is released while the view is still alive; the view is taken out of the
        // layout before destroy, which must come last.
        WebViewBridgeManager.getInstance().release(webView);
        webView.stopLoading();
        removeAllViews();
        webView.destroy();
    }
}
