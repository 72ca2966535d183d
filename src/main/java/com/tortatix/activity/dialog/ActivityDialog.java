/*
 * Shows a web page from a URL inside a dialog fragment and ties the WebView's life to the
 * fragment's life. newInstance puts the URL in the arguments, and setConfig must supply the
 * configuration. onCreate then builds the main-thread handler and reads the URL. onCreateView
 * applies cutout flags and runs initWebView, which sets up settings, size, listeners, the JS
 * bridge and an orientation listener. onActivityCreated checks the URL's domain and loads either
 * it or an offline copy. close notifies listeners, tears the browser down and dismisses after a
 * delay, and the fields browser, handler and stateSaved are shared across these steps.
 */
package com.tortatix.activity.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brimemex.tool.console.ConsoleManager;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.dfga.DfgaReporter;
import com.tortatix.activity.jsbridge.ActionHandler;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.jsbridge.listener.OnLoadListener;
import com.tortatix.activity.manager.DebugManager;
import com.tortatix.activity.manager.DisplayManager;
import com.tortatix.activity.models.VodInfo;
import com.tortatix.activity.offline.OfflineHtmlManager;
import com.tortatix.activity.utils.AppInfoUtils;
import com.tortatix.activity.utils.CutoutUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.activity.utils.ResUtils;
import com.tortatix.activity.video.VideoPlayerManager;
import com.tortatix.activity.video.vod.VodPlayerManager;
import com.tortatix.activity.webview.WebCacheManager;
import com.tortatix.activity.widget.Browser;
import com.tortatix.player.widget.WMVodPlayer;

/**
 * browser, offScreenLoad, orientationAllowed, lockedOrientation, useByEngine, setPosition, setSize
 * and setOrientation come from the base class and are used here as they stand.
 */
public class ActivityDialog extends BaseDialogFragment {
    private ActivityConfig config;
    private String url;
    /**
     * In seconds: the load-start timer multiplies it by 1000, so the default 5 gives a 5000 ms
     * delay.
     */
    private long offScreenTimeout = 5;
    private WMVodPlayer vodPlayer;
    /**
     * Either this flag or config.cutOutAdapt turns on short-edge cutout layout in onCreateView.
     */
    private boolean cutOutAdapt = false;
    private DismissListener dismissListener;
    /**
     * When true, onCreateView applies the cutout flags without asking CutoutUtils.isCutoutEnabled.
     */
    private boolean newActivity = false;
    private OrientationEventListener orientationListener;
    private boolean orientationEnabled = false;    // 屏幕方向监听是否打开
    /**
     * Captured only when the listener is enabled in enableOrientationListener; any value other
     * than ROTATION_0 sends readings down the first branch of onOrientationChanged.
     */
    private int surfaceRotation = Surface.ROTATION_0;   // 系统方向
    /**
     * Set in onSaveInstanceState and cleared in onResume; while true, dismissSafely uses
     * dismissAllowingStateLoss instead of dismiss.
     */
    private boolean stateSaved;
    /**
     * Created on the main looper in onCreate and nulled in close. enableOrientationListener and
     * addVodPlayer post to it without a null check, so they work only between those two points.
     */
    private Handler handler;


    /**
     * Called from onDismiss before the base class handles the dismiss.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Only the URL goes into the arguments. onCreate restores config only from saved state, so
     * setConfig must be called on a fresh instance before its view is created.
     */
    public static ActivityDialog newInstance(final String url) {
        final ActivityDialog dialog = new ActivityDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Run only on API levels up to JELLY_BEAN. Any Throwable is printed and swallowed, so one
     * failed removal skips the remaining names.
     */
    private void removeUnsafeJsInterfaces(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * The sdkversion literal is the same one passed to DfgaReporter in onCreate, and the os field
     * is always the fixed value 2.
     */
    private String buildUserAgent(String userAgent) {
        return new StringBuilder(userAgent)
                .append("\t")
                .append("sdkname").append("/").append("activitysdk")
                .append("\t")
                .append("sdkversion").append("/").append("1.12.4")
                .append("\t")
                .append("os").append("/")
                .append("2").append("\t")
                .append("appversion").append("/")
                .append(AppInfoUtils.getAppVersion(getActivity())).append("\t")
                .append("packagename").append("/").append(AppInfoUtils.getPackageName(getActivity()))
                .append("\t")
                .append("osversion").append("/").append(AppInfoUtils.getOsVersion())
                .toString();
    }

    /**
     * Reached from the browser's onBackgroundColorChanged callback. An empty value leaves the
     * window unchanged.
     */
    private void setDialogBackground(String hexColor) {
        Logger.d("setDialogBackground color=" + hexColor);
        if (TextUtils.isEmpty(hexColor)) {
            return;
        }
        // Color.parseColor rejects unknown strings with an exception, and a null dialog also
        // throws here. Both are caught and logged, so the window keeps its previous background.
        try {
            final Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(hexColor)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.toString());
        }
    }

    /**
     * Needs config set and browser created. Called from onCreateView and again from show() when a
     * view already exists, so every step here must tolerate running twice on the same WebView.
     */
    private void initWebView() {
        browser.getWebView().getSettings().setAllowFileAccess(true);
        browser.getWebView().getSettings().setAllowContentAccess(true);
        final String userAgent = browser.getWebView().getSettings().getUserAgentString();
        // Appends tab-separated key/value pairs to the system user agent, e.g. "<system
        // UA>\tsdkname/activitysdk\tsdkversion/1.12.4\tos/2\tappversion/...\tpackagename/...\tosversion/...",
        // once: a second run keeps the user agent already extended.
        if (!userAgent.contains("\tsdkname/activitysdk\t")) {
            browser.getWebView().getSettings().setUserAgentString(buildUserAgent(userAgent));
        }
        browser.getWebView().getSettings().setBuiltInZoomControls(config.mIsSupportZoom);
        browser.getWebView().getSettings().setDisplayZoomControls(false);
        browser.getWebView().getSettings().setUseWideViewPort(true);
        browser.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage 功能
        browser.getWebView().getSettings().setDomStorageEnabled(config.mIsSupportDomStorage);
        browser.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http content is never loaded into https pages.
            browser.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Removal of the named JS interfaces is limited to old API levels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            removeUnsafeJsInterfaces(browser.getWebView());
        }
        Logger.d("(%d, %d), %d x %d", config.mX, config.mY, config.mWidth, config.mHeight);
        // 适配屏幕
        int screenWidth = DisplayManager.getInstance().getScreenWidth();
        int screenHeight = DisplayManager.getInstance().getScreenHeight();
        // The right edge (x + width) and bottom edge (y + height) are scaled by adjustSize. For
        // example, x 100 and width 300 give an edge of 400 before scaling. If either scaled edge
        // reaches the screen size, no size or position is applied and the dialog keeps its default
        // layout.
        int adjustToScreenX = DisplayManager.getInstance().adjustSize(getActivity(), config.mX + config.mWidth);
        int adjustToScreenY = DisplayManager.getInstance().adjustSize(getActivity(), config.mY + config.mHeight);
        // 避免越界
        if (adjustToScreenX < screenWidth && adjustToScreenY < screenHeight) {
            // 设置 WebView 大小和位置
            browser.setWebSize(config.mWidth, config.mHeight);
            // 设置 Dialog 的位置
            setPosition(config.mX, config.mY);
            // When loading off screen the dialog is shrunk to 1 x 1 so the page loads unseen;
            // onLoadFinish restores the configured size.
            if (offScreenLoad) {
                setSize(1, 1);
            } else {
                // 设置 Dialog 的大小
                setSize(config.mWidth, config.mHeight);
            }
        }
        // Runs after sizing. The flags it sets are never cleared here, so a second initWebView run
        // does not undo them.
        setDialogTouchOutside();
        // Routes page requests back into this fragment: closing, starting activities, opening
        // links outside and changing the window colour.
        browser.setOnBrowserListener(new Browser.BrowserListener() {
            @Override
            public void onClose() {
                ActivityDialog.this.close();
            }

            @Override
            public void onStartActivity(Intent intent, int requestCode) {
                // Results come back through onActivityResult, which forwards them to the JS bridge
                // for this WebView.
                ActivityDialog.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onOpenUrl(String currentUrl) {
                // An empty URL from the page falls back to the dialog's own URL.
                if (TextUtils.isEmpty(currentUrl)) {
                    currentUrl = url;
                }
                Logger.d("currentUrl = " + currentUrl);
                ActivityDialog.this.openExternalUrl(currentUrl);
            }

            @Override
            public void onBackgroundColorChanged(String bgColor) {
                ActivityDialog.this.setDialogBackground(bgColor);
            }
        });

        // The bridge is set up for this WebView before the off-screen load listener is attached to
        // it through the same manager.
        WebViewBridgeManager.getInstance().init(browser.getWebView(), config, this);

        if (offScreenLoad) {
            WebViewBridgeManager.getInstance().setOnLoadListener(browser.getWebView(), new OnLoadListener() {
                @Override
                public void onLoadStart(String url) {
                    Logger.d("onLoadStart width = " + config.mWidth + ", height = " + config.mHeight);
                    // handler is null once close has run, so a load starting after close posts no
                    // timer.
                    if (handler != null) {
                        // 设置超时的计时器 如果页面加载超时就关闭 ActivityDialog
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("OffScreenLoad mOffScreenTimeOut = " + offScreenTimeout);
                                close();
                            }
                        }, offScreenTimeout * 1000);
                    }
                }

                @Override
                public void onLoadFinish(String url) {
                    Logger.d("onLoadFinish width = " + config.mWidth + ", height = " + config.mHeight);
                    // Clears every pending runnable on the shared handler, not only the timeout,
                    // so a pending orientation enable or playback start posted there is dropped
                    // too.
                    handler.removeCallbacksAndMessages(null);
                    // 设置 Dialog 的大小
                    setSize(config.mWidth, config.mHeight);
                    // Posts the orientation enable again, since the line above may have removed
                    // the earlier post.
                    enableOrientationListener();
                }


                @Override
                public void onLoadTimeOut(String url) {
                    Logger.d("onLoadTimeOut width = " + config.mWidth + ", height = " + config.mHeight);
                    handler.removeCallbacksAndMessages(null);
                    close();
                }
            });
        }
        // 处理调试的请求
        DebugManager.getInstance().handleDebugRequest(browser.getWebView(), config);

        // 方向监听
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            // 设定的方向：0 竖屏，1 / -1 两个横屏方向
            int rotation = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // 设备在水平面
                    return;
                }

                // Readings are ignored while the base-class flag orientationAllowed is false.
                if (!orientationAllowed) {
                    return;
                }

                // Taken when the display was already rotated at enable time. Readings between 10
                // and 350 count as tilted, and only the 80–100 and 260–280 bands act on them.
                if (surfaceRotation != Surface.ROTATION_0) {
                    if (orientation <= 350 && orientation >= 10) {
                        // In either landscape band, a rotation of 0 asks for portrait right away
                        // unless lockedOrientation is set. Otherwise rotation is reset to 0 and
                        // portrait is requested at the shared call below.
                        if (orientation > 80 && orientation < 100) {
                            if (rotation == 0) {
                                if (lockedOrientation != Integer.MAX_VALUE) {
                                    return;
                                }
                                setOrientation(0, false);
                                return;
                            }
                            rotation = 0;
                        } else if (orientation > 260 && orientation < 280) {
                            if (rotation == 0) {
                                if (lockedOrientation != Integer.MAX_VALUE) {
                                    return;
                                }
                                setOrientation(0, false);
                                return;
                            }
                            rotation = 0;
                        } else {
                            return;
                        }
                    } else {
                        // Near upright (above 350 or below 10), the side is picked from the
                        // display rotation read now. For example, ROTATION_90 gives rotation 1 and
                        // setOrientation(1, false). While unlocked, the side is then recomputed
                        // from the captured surfaceRotation.
                        Logger.d("onOrientationChanged mSurfaceRotation = " + surfaceRotation + ", rotation = " + rotation);
                        if (rotation != 1 && rotation != -1) {
                            if (getScreenRotation() == Surface.ROTATION_90) {
                                rotation = 1;
                            } else {
                                rotation = -1;
                            }
                            setOrientation(rotation, false);
                        }

                        if (lockedOrientation != Integer.MAX_VALUE) {
                            return;
                        }

                        rotation = surfaceRotation == Surface.ROTATION_90 ? 1 : -1;
                    }
                    setOrientation(rotation, false);
                } else {
                    // While unlocked and not turned to landscape, portrait is requested on every
                    // reading before the bands below are checked.
                    if (lockedOrientation == Integer.MAX_VALUE && rotation == 0) {
                        setOrientation(0, true);
                    }
                    // Example: a reading of 90 with rotation 0 calls setOrientation(1, true), and
                    // on success stores -1, so further readings near 90 return early. Note that
                    // the stored value has the opposite sign to the one requested.
                    if (orientation <= 350 && orientation >= 10) {
                        // 竖屏 -> 横屏
                        if (orientation > 80 && orientation < 100) {
                            if (rotation == -1) {
                                return;
                            }

                            if (rotation == 0) {
                                if (setOrientation(1, true)) {
                                    rotation = -1;
                                }
                                return;
                            }

                            // Here rotation is 1 (set after requesting -1). Turning to 80–100
                            // requests portrait, and only if that succeeds does the code fall
                            // through to reset rotation to 0.
                            if (rotation != 1 || !setOrientation(0, true)) {
                                return;
                            }
                        } else if (orientation > 260 && orientation < 280) {
                            // 反向横屏
                            if (rotation == 1) {
                                return;
                            }

                            if (rotation == 0) {
                                if (setOrientation(-1, true)) {
                                    rotation = 1;
                                }
                                return;
                            }

                            // Here rotation is -1 (set after requesting 1). Turning to 260–280
                            // requests portrait, and only if that succeeds does rotation become 0.
                            if (rotation != -1 || !setOrientation(0, true)) {
                                return;
                            }
                        } else {
                            return;
                        }
                        rotation = 0;
                    } else if (rotation != 0) {
                        // 横屏 -> 竖屏
                        rotation = 0;
                        setOrientation(rotation, true);
                    }
                }
            }
        };

        // Whether the listener actually turns on is decided later, when the posted runnable reads
        // orientationEnabled.
        enableOrientationListener();

    }

    /**
     * Posts to handler, so it needs onCreate to have run and close not yet. The flag check, enable
     * and rotation capture happen on a later main-loop pass. onResume re-enables the listener
     * without refreshing surfaceRotation.
     */
    private void enableOrientationListener() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (orientationEnabled) {
                    orientationListener.enable();
                    // Needs an attached activity when the runnable runs.
                    surfaceRotation = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    Logger.e("mSurfaceRotation = " + surfaceRotation);
                }
            }
        });
    }

    /**
     * Reads the display rotation at call time, unlike surfaceRotation, which keeps the value from
     * enable time.
     */
    private int getScreenRotation() {
        return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Priority is hex string, then colour int, then image resource. Only positive ints count as
     * set for mBgColor and mBgImage. When nothing is set it returns before making the browser
     * transparent.
     */
    private void applyBackground() {
        if (config != null) {
            Logger.d("setWebBgConfig mBgImage=" + config.mBgImage + " mBgColor=" + config.mBgColor + " mBgColorHex=" + config.mBgColorHex);
            if (config.mBgImage <= 0 && config.mBgColor <= 0 && TextUtils.isEmpty(config.mBgColorHex)) {
                return;
            }

            try {
                if (browser != null) {
                    // The browser goes transparent so the window background chosen below shows
                    // through the page.
                    browser.setTransparent();
                }

                Window window = getDialog().getWindow();
                if (window != null) {
                    if (!TextUtils.isEmpty(config.mBgColorHex)) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.mBgColorHex)));
                    } else if (config.mBgColor > 0) {
                        window.setBackgroundDrawable(new ColorDrawable(config.mBgColor));
                    } else if (config.mBgImage > 0) {
                        window.setBackgroundDrawableResource(config.mBgImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(e.toString());
            }
        }
    }

    /**
     * When loading off screen or when config allows it, the window becomes non-modal, undimmed and
     * not focusable. Touches outside then reach the window behind, and the dialog does not take
     * key focus.
     */
    private void setDialogTouchOutside() {
        Logger.d("wp_log_console", "canTouchOutside=" + (config != null && config.canTouchOutside));
        final Window window = getDialog().getWindow();
        if (window != null) {
            if (offScreenLoad || (config != null && config.canTouchOutside)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window
                        .addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                Logger.d("wp_log_console", "setDialogTouchOutside canTouchOutside =" + config.canTouchOutside);
            }

        }
    }

    /**
     * Listeners are notified before teardown. The dismiss is delayed 200 ms and queued before
     * browser is closed and nulled. The handler is nulled too, so later handler use in this
     * instance needs a new onCreate.
     */
    public void close() {
        Logger.i("ActivityDialog close");

        // Both close listeners are notified on every call, before any teardown.
        ConsoleManager.getInstance().release();

        if (config != null && config.mOnWebCloseListener != null) {
            Logger.i("mOnWebCloseListener onWebClose");
            config.mOnWebCloseListener.onWebClose();
        }
        if (config != null && config.mOnSurveyCloseListener != null) {
            Logger.d("mOnSurveyCloseListener onWebClose");
            config.mOnSurveyCloseListener.onWebClose();
        }

        if (browser != null) {
            // The runnable does not read browser, so nulling the field below does not affect it.
            browser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("close mSaveState=" + stateSaved);
                    dismissSafely();
                }
            }, 200);
            // The WebView cache is cleared while the browser still exists, before browser.close
            // and the field is nulled.
            WebCacheManager.getInstance().clear(browser.getWebView());
            browser.close();
            browser = null;
        }

        if (handler != null) {
            // Drops any pending off-screen timeout, orientation enable or playback start before
            // the handler is released.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The offline update check runs last and needs an attached activity.
        if (config != null && config.offlineEnable && getActivity() != null) {
            OfflineHtmlManager.getInstance().checkOfflineUpdate(getActivity().getApplicationContext());
        }

    }

    /**
     * Also copies useByEngine into the base-class field. Must be called before onCreateView for
     * initWebView to run, and before onActivityCreated, which reads config without a null check.
     */
    public void setConfig(ActivityConfig config) {
        this.config = config;
        if (this.config != null) {
            useByEngine = this.config.useByEngine;
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCutOutAdapt(boolean cutOutAdapt) {
        Logger.d("wp_log_console", "setCutOutAdapt:" + cutOutAdapt);
        this.cutOutAdapt = cutOutAdapt;
    }

    /**
     * timeout is in seconds and only matters when offScreenLoad is true.
     */
    public void setOffScreenLoad(boolean offScreenLoad, long timeout) {
        Logger.d("wp_log_console", "setOffScreenLoad:" + offScreenLoad + " timeout:" + timeout);
        this.offScreenLoad = offScreenLoad;
        this.offScreenTimeout = timeout;
    }

    /**
     * 添加视频播放器
     */
    public boolean addVodPlayer(WMVodPlayer wmVodPlayer, VodInfo vodInfo, RelativeLayout.LayoutParams rlParam) {
        Logger.d("addVodPlayer player = " + wmVodPlayer + ", mWMVodPlayer = " + vodPlayer);
        boolean canCreate = false;
        if ((vodPlayer != null && vodPlayer.getParent() == null) || vodPlayer == null) {
            canCreate = true;
        }
        Logger.d("addVodPlayer canCreate = " + canCreate);
        if (canCreate && vodInfo != null && vodInfo.items != null && vodInfo.items.size() > 0) {
            this.vodPlayer = wmVodPlayer;
            browser.addView(wmVodPlayer, rlParam);

            // Playback starts on a later main-loop pass, after the player has been added to
            // browser.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VodPlayerManager.getInstance().startPlayback(vodPlayer, vodInfo);
                }
            });

            return true;
        }

        return false;
    }


    /**
     * Any exception from dismissing is logged instead of thrown.
     */
    public void dismissSafely() {
        try {
            if (stateSaved) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            Logger.e("mSaveState=" + stateSaved + " message:" + e.getLocalizedMessage());
        }
    }

    /**
     * Opens the URL with ACTION_VIEW; if no activity handles it, the exception is logged and
     * nothing else happens.
     */
    public void openExternalUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        Logger.d("ActivityDialog openOuter url=" + url);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("ActivityDialog openOuter" + e.getMessage());
        }
    }


    public void setNewActivity(boolean newActivity) {
        Logger.d("wp_log_console", "isNewActivity:" + newActivity);
        this.newActivity = newActivity;
    }

    public Browser getBrowser() {
        return browser;
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        Logger.d(text);
    }

    /**
     * 设置屏幕方向变化监听标志
     */
    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    public ActivityConfig getConfig() {
        return config;
    }

    /**
     * 设置方向监听标志
     */
    public void setOrientationListening(boolean enable) {
        orientationEnabled = enable;
    }

    /**
     * Needs browser when a player is held; onDestroy calls it inside a catch-all because close may
     * already have nulled browser.
     */
    public void releaseVodPlayer() {
        if (vodPlayer != null) {
            vodPlayer.stopPlay();
            browser.removeView(vodPlayer);
            vodPlayer = null;
        }
    }

    /**
     * Sends the same close notifications and offline check as close, but leaves the browser and
     * handler in place. The offline check needs an attached activity.
     */
    @Override
    protected void onBackKeyPressed() {
        super.onBackKeyPressed();
        Logger.d("onBackKeyClose ActivityDialog");
        ConsoleManager.getInstance().release();

        if (config != null) {
            if (config.mOnWebCloseListener != null) {
                Logger.d("onBackKeyClose mOnWebCloseListener onWebClose");
                config.mOnWebCloseListener.onWebClose();
            }
            if (config.mOnSurveyCloseListener != null) {
                Logger.d("onBackKeyClose mOnSurveyCloseListener onWebClose");
                config.mOnSurveyCloseListener.onWebClose();
            }
            if (config.offlineEnable) {
                OfflineHtmlManager.getInstance().checkOfflineUpdate(getActivity().getApplicationContext());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The URL must pass the domain list in config; otherwise a toast is shown and the dialog
        // closes without loading anything.
        if (NetworkUtils.isAllowedDomain(url, config.mWebSecurityDomains)) {
            Logger.d("onActivityCreated loadUrl: " + url);
            // 设置是否显示导航栏
            browser.setBarStyle(config.barStyle);
            // 设置是否为问卷
            browser.setSurvey(config.isSurvey);
            browser.setOfflineEnable(config.offlineEnable);
            if (config != null && config.offlineEnable) {
                // The manager returns the URL to load, which may be a local copy. When it differs
                // from the original URL, the bar style is parsed from the original URL instead.
                final String offlineUrl = OfflineHtmlManager.getInstance().getOfflineUrl(browser.getContext()
                        .getApplicationContext(), url);
                // 本地有的情况下，使用离线的字段
                Logger.d("ActivityDialog onActivityCreated offlineUrl =" + offlineUrl);
                browser.loadUrl(offlineUrl);
                if (!TextUtils.isEmpty(url) && !url.equals(offlineUrl)) {
                    browser.parseBarStyle(url);
                }
            } else {
                browser.loadUrl(url);
            }
            // The background is applied only after loading starts, and only on the allowed-domain
            // path.
            applyBackground();
        } else {
            showToast(ResUtils.getString(getActivity(), "wp_act_security_domain_tip"));
            close();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started via onStartActivity are forwarded to the JS bridge.
        // browser must still be non-null.
        WebViewBridgeManager.getInstance().onActivityResult(browser.getWebView(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first so posts from initWebView and addVodPlayer have a handler to use.
        handler = new Handler(Looper.getMainLooper());

        DfgaReporter.getInstance().initAppInfo(getActivity(), "1.12.4");
        url = getArguments().getString("url");
        ActionHandler.applyNextShow(this, getActivity(), url);
        Logger.d("ActivityDialog onCreate " + url + ", getActivity() = " + getActivity());

        // After the process is recreated, config comes back from the bundle written in
        // onSaveInstanceState and DisplayManager is initialised again.
        if (savedInstanceState != null) {
            config = savedInstanceState.getParcelable("config");
            DisplayManager.getInstance().init(getActivity());
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView isCutoutModeEdges = " + CutoutUtils.isCutoutEnabled(getActivity()));
        // A new-activity host gets the translucent status bar and short-edge cutout mode without
        // checking CutoutUtils; otherwise CutoutUtils must also report cutout support. Both paths
        // require API P and a dialog window.
        if (newActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getDialog() != null
                    && getDialog().getWindow() != null && (cutOutAdapt || (config != null && config.cutOutAdapt))) {
                Logger.d("onCreateView mIsNewActivity cutOutAdapt");
                getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getDialog().getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getDialog() != null
                && getDialog().getWindow() != null && CutoutUtils.isCutoutEnabled(getActivity())
                && (cutOutAdapt || (config != null && config.cutOutAdapt))) {
            Logger.d("onCreateView cutOutAdapt");
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
        }
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without config, initWebView is skipped and the view is returned unconfigured.
        if (config != null) {
            initWebView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Exceptions from releasing the player are swallowed so destruction always continues.
        try {
            releaseVodPlayer();
        } catch (Exception e) {
        }
        super.onDestroy();
        // The bridge is released only while browser still exists, because close nulls the field.
        if (browser != null) {
            WebViewBridgeManager.getInstance().release(browser.getWebView());
        }
        // All video players known to VideoPlayerManager are released on every destroy.
        VideoPlayerManager.getInstance().releaseAll();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and the orientation listener disabled while in the background;
        // onResume reverses both.
        if (vodPlayer != null) {
            VodPlayerManager.getInstance().pausePlayback();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming means fragment transactions are allowed again, so later dismisses use plain
        // dismiss.
        stateSaved = false;
        if (vodPlayer != null) {
            VodPlayerManager.getInstance().resumePlayback();
        }
        // The listener is re-enabled only if the flag is set; surfaceRotation keeps its earlier
        // value.
        if (orientationListener != null && orientationEnabled) {
            orientationListener.enable();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
        Logger.v("onSaveInstanceState mDebug = " + (config != null ? config.mDebug : "= null"));
        // config must be Parcelable to be saved here; onCreate reads it back under the same key.
        outState.putParcelable("config", config);
    }

    /**
     * 显示前若 WebView 已存在则重新初始化；IllegalStateException 只记录日志
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A dialog that already has a browser is set up again before showing. This works
            // because the user agent check in initWebView stops it from being extended twice.
            if (browser != null) {
                initWebView();
            }
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage());
        }
    }
}
