/*
 * Exposes the activity SDK through one shared IActivity instance that forwards each call to an
 * ActivityImpl wrapped in a java.lang.reflect.Proxy. The proxy's handler refuses calls until an
 * init overload has completed, letting only init, sdkVersion and setGameUserInfo through before
 * that, and rethrows the implementation's own exceptions. Most UI and data methods are posted to a
 * Handler on the main looper, so they return at once and run later in posting order. Getters,
 * nativeToJs, role and redeem calls run on the caller's thread. release clears the init gate on
 * the main thread, guarded by an init counter.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.manager.DebugManager;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.offline.OfflineHtmlManager;
import com.tortatix.activity.open.sub.CosAPI;
import com.tortatix.activity.open.sub.MomentAPI;
import com.tortatix.activity.open.sub.VoiceAPI;
import com.tortatix.activity.redeem.RoleBean;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.video.VideoPlayerManager;
import com.tortatix.activity.video.live.LiveShowConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

/**
 * ActivityImpl代理类
 *
 */
public class ActivitySDK implements IActivity {
    /**
     * The proxy around the ActivityImpl, so the init check in getProxy applies to every forwarded
     * call; the full-screen video and pre-download methods never touch it.
     */
    private IActivity mProxy;
    /**
     * Gate read by the proxy handler; set only after an init overload returns, so an init that
     * throws leaves it false and later calls keep being refused.
     */
    private boolean mInit = false;
    /**
     * Counts the init calls, so a release queued before a later init leaves mInit set.
     */
    private int mInitCount = 0;
    /**
     * Handler on the main looper; posted work runs on the UI thread in the order it was posted, so
     * a close posted after an open runs after it.
     */
    private Handler mainHandler;
    /**
     * For methods posted to the main handler, the implementation receives the listener only after
     * the call has returned, so no answer is synchronous; if init has not run, the proxy drops the
     * call and the listener is never called.
     */
    public interface OnShowActivityListByTypeListener {
        void onSuccess();
        void onFail(int ret, String msg);
    }
    public interface OnActivityListByTypeListener {
        void onSuccess(String jsonData);
        void onFail(int ret, String msg);
    }

    public interface OnActivityAwardsListListener {
        void onSuccess(String jsonData);
        void onFail(int ret, String msg);
    }

    public interface OnActivityListListener {
        void onActivityList(boolean success, String jsonData);
    }

    public interface OnActivityDetailListener {
        void onActivityDetail(boolean success,String jsonData);
    }

    public interface OnActivityDataListener {
        void onActivityData(boolean success, String data);
    }

    public interface OnJsActionListener {
        void onJsAction(String action, ResultCallBack cb);
    }

    public interface OnJsResponseListener {
        void onJsResponse(String data);
    }

    public interface OnRolesListener {
        void onSuccess(List<RoleBean> data);
        void onFail(int ret, String msg);
    }

    public interface OnRedeemListener {
        void onSuccess();
        void onFail(int ret, String msg);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public interface OnSurveyFinishListener {
        /**
         * @param finishUrl 跳转的finish url
         * @param data finish url 带的参数
         */
        void onSurveyFinish(String finishUrl, String data);
    }

    /**
     * Returns the one shared instance, typed as IActivity so callers see only the interface
     * methods.
     */
    public static IActivity getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds the instance, on the first
     * getInstance call, and class initialisation makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static IActivity instance = new ActivitySDK();
    }

    /**
     * Private so the holder is the only creator; builds the proxy and the main-looper handler that
     * all later calls use.
     */
    private ActivitySDK() {
        if (mProxy == null) {
            mProxy = getProxy(new ActivityImpl());
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Wraps real in a dynamic proxy that implements only IActivity; each call lands in invoke,
     * which applies the init gate before reflecting the call onto real.
     */
    private IActivity getProxy(final IActivity real) {
        return (IActivity)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IActivity.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Matching is by name, so both init overloads pass. Before init, any other method
                // is logged and returns null, so getters such as cosAPI or getActivityConfig hand
                // the caller null rather than an error.
                if (!mInit && !method.getName().equals("init") && !method.getName().equals("sdkVersion") && !method.getName().equals("setGameUserInfo")) {
                    Logger.e("please invoke ActivitySDK#init first!!!");
                    return null;
                }

                try {
                    return method.invoke(real, args);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    throw e.getCause();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    /**
     * Sets up debug logging for the video and pre-download paths, which bypass the proxy and can
     * run before init; exceptions are printed and swallowed so logging setup cannot stop the call.
     */
    private void initLogDebug(Context context) {
        try {
            DebugManager.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindUniWebViewToBridge() {
        // Posting makes the call asynchronous and moves it to the UI thread. The init check
        // happens when the runnable runs, not at call time, and the same holds for every posted
        // method below.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.bindUniWebViewToBridge();
                }
            });
        }
    }

    @Override
    public void close() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.close();
                }
            });
        }
    }

    @Override
    public void closeFullScreenVideoPlayer() {
        Logger.d("wp_log_console", "ActivitySDK closeFullScreenVideoPlayer");

        // Goes straight to VideoPlayerManager without the proxy, so it runs whether or not init
        // has happened; any exception is printed and dropped.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VideoPlayerManager.getInstance().closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void closeLiveShowView() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.closeLiveShowView();
                }
            });
        }
    }

    @Override
    public void closeUniWebView(final WebView webView) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.closeUniWebView(webView);
                }
            });
        }
    }

    @Override
    public CosAPI cosAPI() {
        return mProxy.cosAPI();
    }

    @Override
    public void getActivityAwardsList(final Activity activity, final List<Integer> typeList, final OnActivityAwardsListListener listener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getActivityAwardsList(activity, typeList, listener);
                }
            });
        }
    }

    @Override
    public ActivityConfig getActivityConfig() {
        return mProxy.getActivityConfig();
    }

    @Override
    public void getActivityData(final Context context, final String appName, final String userId, final HashMap<String, String> param, final boolean showLogin, final boolean forceRequest, final OnActivityDataListener onActivityDataListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getActivityData(context, appName, userId, param, showLogin, forceRequest, onActivityDataListener);
                }
            });
        }
    }

    @Override
    public void getActivityDetail(final Context context, final String activityId, final String userId, final OnActivityDetailListener onActivityDetailListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getActivityDetail(context, activityId, userId, onActivityDetailListener);
                }
            });
        }
    }

    @Override
    public void getActivityList(final Context context, final String userId, final OnActivityListListener onActivityListListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getActivityList(context, userId, onActivityListListener);
                }
            });
        }
    }

    @Override
    public void getActivityListByTypes(final Activity activity, final List<Integer> typeList, final OnActivityListByTypeListener listener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getActivityListByTypes(activity, typeList, listener);
                }
            });
        }
    }

    /**
     * Not posted: runs on the caller's thread, leaving any thread switch to the implementation;
     * before init the listener is never called.
     */
    @Override
    public void getRolesWithServerId(Context context, String serverId, String userId, String appName, OnRolesListener listener) {
        mProxy.getRolesWithServerId(context, serverId, userId, appName, listener);
    }

    @Override
    public void getSocialForumData(final Context context, final String appName, final String userId, final HashMap<String, String> param, final boolean forceRequest, final OnActivityDataListener onActivityDataListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.getSocialForumData(context, appName, userId, param, forceRequest, onActivityDataListener);
                }
            });
        }
    }

    @Override
    public void hideLiveShowView() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.hideLiveShowView();
                }
            });
        }
    }

    @Override
    public void hideLiveShowViewAndKeepAudio() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.hideLiveShowViewAndKeepAudio();
                }
            });
        }
    }

    /**
     * The flag and count change only after mProxy.init returns, so a throwing init changes
     * neither. Each call raises the count (two inits give 2), which is what release compares
     * against.
     */
    @Override
    public void init(final Context context, final ActivityConfig config) {
        mProxy.init(context, config);
        mInit = true;
        mInitCount++;
    }

    /**
     * Deprecated overload with the same effect on mInit and mInitCount, so it also cancels a
     * pending release's clearing of the flag.
     */
    @Override
    @Deprecated
    public void init(ActivityConfig config) {
        Log.d("wp_log_console", "init");
        mProxy.init(config);
        mInit = true;
        mInitCount++;
    }

    @Override
    public MomentAPI momentAPI() {
        return mProxy.momentAPI();
    }

    /**
     * The nativeToJs overloads run on the caller's thread, not through the main handler, so any
     * WebView work they trigger depends on the implementation's threading.
     */
    @Override
    public void nativeToJs(String method) {
        mProxy.nativeToJs(method);
    }

    @Override
    public void nativeToJs(String method, OnJsResponseListener onJsResponseListener) {
        mProxy.nativeToJs(method, onJsResponseListener);
    }

    @Override
    public void nativeToJs(String action, String data) {
        mProxy.nativeToJs(action, data);
    }

    @Override
    public void nativeToJsUseJSON(String method, HashMap<String, Object> param) {
        mProxy.nativeToJsUseJSON(method, param);
    }

    /**
     * Bypasses the proxy: logging is set up on the caller's thread, then the dialog is shown later
     * on the main thread even if init never ran; a failure there is printed and dropped.
     */
    @Override
    public void openFullScreenVideoPlayer(final Activity activity, final String videoUrl) {
        initLogDebug(activity);
        Logger.d("wp_log_console", "ActivitySDK openFullScreenVideoPlayer url=" + videoUrl);

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VideoPlayerManager.getInstance().showDialog(activity, videoUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void openLiveShowView(final Activity activity, final LiveShowConfig config) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.openLiveShowView(activity, config);
                }
            });
        }
    }

    @Override
    public void openPortraitLiveShowView(final Activity activity, final String userID) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.openPortraitLiveShowView(activity, userID);
                }
            });
        }
    }

    /**
     * Runs entirely on the caller's thread and bypasses the init gate, handing the URL list
     * straight to OfflineHtmlManager.
     */
    @Override
    public void preDownloadHtmlResource(Context context, List<String> htmlUrlList) {
        initLogDebug(context);
        Logger.d("wp_log_console", "ActivitySDK preDownloadHtmlResource" + " htmlUrlList=" + htmlUrlList);
        OfflineHtmlManager.getInstance().preDownload(context, htmlUrlList);
    }

    @Override
    public void redeemCodeVerify(Context context, String userId, String appName, OnRedeemListener listener) {
        mProxy.redeemCodeVerify(context, userId, appName, listener);
    }

    /**
     * mProxy.release inside the runnable still goes through the proxy, so a second release that
     * runs after the first has cleared the flag is refused and logged.
     */
    @Override
    public void release() {
        if (mainHandler != null) {
            // Snapshot of the count at call time. For example, release is called with the count at
            // 1, then init raises it to 2 before the runnable runs; 1 != 2, so mInit stays true.
            final int initCount = mInitCount;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only when this runnable runs, after the implementation's
                    // release. Calls made between posting and running still pass the check, and
                    // work queued earlier still runs with the flag set. An init called after this
                    // release keeps the flag set.
                    mProxy.release();
                    if (initCount == mInitCount) {
                        mInit = false;
                    }
                }
            });
        }
    }

    @Override
    public void resumeLiveShowAudio() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.resumeLiveShowAudio();
                }
            });
        }
    }

    /**
     * Let through by the proxy before init, so it can be read at any time.
     */
    @Override
    public String sdkVersion() {
        return mProxy.sdkVersion();
    }

    /**
     * Also let through before init, so user info can be set ahead of it.
     */
    @Override
    public void setGameUserInfo(Context context, GameUserInfo userInfo) {
        mProxy.setGameUserInfo(context, userInfo);
    }

    @Override
    public void setLiveShowMute(final Boolean mute) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.setLiveShowMute(mute);
                }
            });
        }
    }

    @Override
    public void setScreenOrientation(final int orientation) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.setScreenOrientation(orientation);
                }
            });
        }
    }

    @Override
    public void setUniWebView(final WebView webView, final WebViewClient webViewClient) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.setUniWebView(webView, webViewClient);
                }
            });
        }
    }

    @Override
    public void showActivityListByTypes(final Activity activity, final List<Integer> typeList, final OnShowActivityListByTypeListener listener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.showActivityListByTypes(activity, typeList, listener);
                }
            });
        }
    }

    @Override
    public void showLiveShowView() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.showLiveShowView();
                }
            });
        }
    }

    @Override
    public void showSurveyUrl(final Activity activity, final String url, final OnWebCloseListener onWebCloseListener, final OnSurveyFinishListener onSurveyFinishListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.showSurveyUrl(activity, url, onWebCloseListener, onSurveyFinishListener);
                }
            });
        }
    }

    @Override
    public void showWebViewWithUrl(final Activity activity, final String url) {
        // Checked on the caller's thread: a null activity is logged with the URL and nothing is
        // posted, whereas the other posted methods pass their arguments through unchecked.
        if (activity == null) {
            Logger.e("wp_log_console", "showWebViewWithUrl activity null" + " url=" + url);
            return;
        }

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxy.showWebViewWithUrl(activity, url);
                }
            });
        }
    }

    /**
     * Synchronous like the other sub-API getters, and null before init.
     */
    @Override
    public VoiceAPI voiceAPI() {
        return mProxy.voiceAPI();
    }
}
