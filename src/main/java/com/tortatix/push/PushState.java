/*
 * Process-wide singleton holding the state that OpenPushAssist's steps share: the chosen push
 * client, the open callback, the initialized flag, and device and app info cached from
 * PreferencesManager. The device and app getters read preferences only while their cache is empty.
 * The save methods update the cached object and write it back, so once the cache holds an object,
 * later getters return that same object. Each callback interface pairs a success method with
 * onFailure(int resultCode).
 */
package com.tortatix.push;

import android.content.Context;

import com.tortatix.push.base.ISupportPushClient;
import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.manager.PreferencesManager;

/**
 * Push 状态的保存类
 *      打开push的回调和通知点击监听
 *      当前使用的pushclient
 *      设备信息、app信息和初始化状态
 */
public class PushState {
    // 当前使用的push client
   private ISupportPushClient pushClient;

    // 设备信息
    private DeviceInfo deviceInfo;

    // 初始化状态
    private boolean initialized = false;

    //app信息
    private AppInfo appInfo;

    /**
     * Stored by openPush and read by notifyOpenFail and notifyOpenSuccess; while it is null, those
     * notifications are dropped.
     */
    private PushAgent.OnPushOpenCallBack openCallBack;

    private PushAgent.PushSDKNotificationClickListener notificationClickListener;

    public void setOpenCallBack(PushAgent.OnPushOpenCallBack openCallBack) {
        this.openCallBack = openCallBack;
    }

    public PushAgent.PushSDKNotificationClickListener getNotificationClickListener() {
        return notificationClickListener;
    }

    public PushAgent.OnPushOpenCallBack getOpenCallBack() {
        return openCallBack;
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization makes that happen once.
     */
    static class InstanceHolder {
        private static final PushState instance = new PushState();
    }

    public static PushState getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 获取pushclient
     *
     * @return pushClient知道是哪个push
     */
    public ISupportPushClient getPushClient() {
        return pushClient;
    }

    /**
     * Throws for a null context even when the info is already cached. If preferences return null,
     * the next call reads them again.
     */
    public DeviceInfo getDeviceInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("getDeviceInfo's context is null");
        }
        if (deviceInfo == null) {
            deviceInfo = PreferencesManager.getInstance().getDeviceInfo(context);
        }
        return deviceInfo;
    }

    public void setPushClient(ISupportPushClient pushClient) {
        this.pushClient = pushClient;
    }

    public void setNotificationClickListener(PushAgent.PushSDKNotificationClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    /**
     * Updates the cached object in place, so callers holding it from getDeviceInfo see the new
     * values, then persists it.
     */
    public void saveDeviceInfo(Context context, String deviceId, String deviceName, String sysVersion, String resolution) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setSysVersion(sysVersion);
        deviceInfo.setResolution(resolution);
        PreferencesManager.getInstance().setDeviceInfo(context, deviceInfo);
    }

    /**
     * Same in-place update and persist pattern as saveDeviceInfo, for the app client id, secret
     * and package name.
     */
    public void saveAppInfo(Context context,String appClientId,String appClientSecret,String pkgName) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppClientId(appClientId);
        appInfo.setAppClientSecret(appClientSecret);
        appInfo.setPackageName(pkgName);
        PreferencesManager.getInstance().setAppInfo(context , appInfo);
    }

    /**
     * Unlike getDeviceInfo, the context is not checked for null.
     */
    public AppInfo getAppInfo(Context context) {
        if (appInfo == null) {
            appInfo = PreferencesManager.getInstance().getAppInfo(context);
        }
        return appInfo;
    }

    /**
     * Not cached here; returns whatever PreferencesManager.setGameInfo reports.
     */
    public boolean saveGameInfo(Context context, GameInfo gameInfo) {
       return PreferencesManager.getInstance().setGameInfo(context,gameInfo);
    }

    /**
     * Set by OpenPushAssist from the client's open result: true on openSuccess, false on openFail.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public interface InitCallback {
        void onSuccess();

        void onFailure(int resultCode);

    }

    public interface PushStatusCallback {
        void onSuccess();

        void onFailure(int resultCode);
    }

    public interface DeviceInfoCallback {
        void onSuccess();

        void onFailure(int resultCode);
    }


    public interface RegisterCallback {
        void onSuccess();

        void onFailure(int resultCode);
    }


    public interface CertificateCallback {
        void onSuccess(String appid, String appkey);

        void onFailure(int resultCode);
    }
}
