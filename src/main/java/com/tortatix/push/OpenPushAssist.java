/*
 * Drives push setup. openPush fetches and saves device info, uploads it when it differs from the
 * stored copy, and pulls the push certificate for the type from PushSystemUtil. A certificate
 * leads to selectPushClient, which builds the matching client, stores it in PushState, persists
 * the type and has SupportPushClientAgent check it. A passed check leads to registerClient, and
 * the reply returns later through onRegisterResult, which uploads a changed token and opens the
 * client. Each stage either continues, falls back to a cached certificate through
 * fallbackToMiPush, or ends in notifyOpenFail.
 */
package com.tortatix.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.push.base.ISupportPushClient;
import com.tortatix.push.base.PushClientInfo;
import com.tortatix.push.base.PushOpenListener;
import com.tortatix.push.base.SupportPushClientAgent;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.service.ClientService;
import com.tortatix.push.base.system.PushSystemUtil;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.core.huawei.HuaweiPushClient;
import com.tortatix.push.core.oppo.OppoPushClient;
import com.tortatix.push.core.vivo.VivoPushClient;
import com.tortatix.push.core.xiaomi.XiaomiPushClient;
import com.tortatix.push.http.PushHttpClient;
import com.tortatix.push.http.RequestCallback;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.manager.PushRequestManager;
import com.tortatix.push.receiver.SupportPushReceiver;
import com.tortatix.push.service.DefaultClientService;
import com.tortatix.push.util.DeviceUtil;
import com.tortatix.push.util.ErrorReportUtil;
import com.tortatix.push.util.PushLog;

import java.util.ArrayList;
import java.util.List;

public class OpenPushAssist implements SupportPushReceiver.RegisterListener {

    /***
     * push sdk 注册回调
     */
    @Override
    public void onRegisterResult(final Context context, int resultCode, final String token) {

        // Only a 200 code with a non-empty token counts as success. When no token is cached,
        // equals returns false and the token is uploaded.
        if (200 == resultCode && !TextUtils.isEmpty(token)) {
            String cacheToken = PreferencesManager.getInstance().getToken(context.getApplicationContext());
            if (token.equals(cacheToken)) {
                //如果2次token相等则无需上传
                PushLog.debug("push token is validate and same,no need to upload");
                try {
                    initPushClient(context);
                } catch (PushClientInitException e) {
                    PushLog.error(e.getMessage());
                    notifyOpenFail(e.getErrorCode());
                }
                return;
            }
            PushHttpClient.getInstance(context.getApplicationContext())
                    .uploadToken(PreferencesManager.getInstance().getPushSystemType(context.getApplicationContext()),
                            token, new RequestCallback<String>() {
                                @Override
                                public void onFailure(StandardBaseResult<String> result) {
                                    //token保存上传失败
                                    notifyOpenFail(result.getCode());
                                }

                                @Override
                                public void onSuccess(StandardBaseResult<String> result) {
                                    // The token is cached only after the server accepts it. A
                                    // failed upload therefore leaves the old value, and the next
                                    // registration with this token uploads again.
                                    PushLog.debug("push token upload success");
                                    //上传成功,覆盖原有的token
                                    PreferencesManager.getInstance().setToken(context.getApplicationContext(), token);
                                    try {
                                        initPushClient(context);
                                    } catch (PushClientInitException e) {
                                        PushLog.error(e.getMessage());
                                        notifyOpenFail(e.getErrorCode());
                                    }
                                }
                            });
        } else {
            //如果从sdk里获取到的token为空或者resultCode不是200
            //尝试使用MiPush尝试连接
            if (PushState.getInstance().getPushClient() instanceof XiaomiPushClient) {
                // The current client is already XiaomiPushClient, so there is nothing left to try
                // and the SDK's code is reported.
                notifyOpenFail(resultCode);
            } else {
                PushLog.error("sdk not support , retry mipush now... ");
                // Any other client gets a retry with the cached certificate.
                fallbackToMiPush(context);
            }

        }
    }

    /***
     * 初始化push client
     */
    private void initPushClient(Context context) throws PushClientInitException {
        // A PushClientInitException while setting the device id is only printed, so open is still
        // tried. Exceptions thrown after this try block reach the caller, which reports them
        // through notifyOpenFail.
        try {
            DeviceInfo deviceInfo = PushState.getInstance().getDeviceInfo(context);
            String deviceId = deviceInfo.getDeviceId();
            SupportPushClientAgent.getInstance().getPushClient().setDeviceId(deviceId);
        } catch (PushClientInitException e) {
            e.printStackTrace();
        }
        // The open outcome is recorded in PushState before notifying, so isInitialized matches
        // what the open callback was told.
        SupportPushClientAgent.getInstance().getPushClient().open(new PushOpenListener() {
            @Override
            public void openFail(int code) {
                PushState.getInstance().setInitialized(false);
                notifyOpenFail(code);
            }

            @Override
            public void openSuccess() {
                PushState.getInstance().setInitialized(true);
                notifyOpenSuccess();
            }
        });
    }


    /**
     * The callback is stored in PushState first because later failures report through
     * notifyOpenFail, which reads it from there. pullCertificate also receives it directly.
     */
    public void openPush(final Activity activity, final PushAgent.OnPushOpenCallBack callBack) {
        PushState.getInstance().setOpenCallBack(callBack);
        fetchDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                // Both steps start once the device info is saved. uploadDeviceInfo's outcome is
                // only logged and does not affect the certificate step.
                uploadDeviceInfo(activity);
                pullCertificate(activity,callBack);
            }
        });
    }


    /**
     * 上传设备信息
     */
    private static void uploadDeviceInfo(final Activity activity) {
        // The upload is skipped when the stored initial copy equals the current device info. After
        // a successful upload, the uploaded info becomes the stored copy for the next comparison.
        if (PreferencesManager.getInstance().getInitDeviceInfo(activity)
                .equals(PreferencesManager.getInstance().getDeviceInfo(activity))) {
            PushLog.debug("---OpenPushAssist---Upload DeviceInfo is same as init ,will not upload");
        } else {
            PushRequestManager.getInstance().uploadDeviceInfo(activity, new PushState.DeviceInfoCallback() {
                @Override
                public void onSuccess() {
                    PushLog.debug("---OpenPushAssist---Upload DeviceInfo Success");
                    PreferencesManager.getInstance().setInitDeviceInfo(activity, PushHttpClient.uploadedDeviceInfo);
                }

                @Override
                public void onFailure(int resultCode) {
                    PushLog.error("---OpenPushAssist---Upload DeviceInfo Fail");

                }
            });
        }
    }

    /**
     * 获取设备信息
     */
    private static void fetchDeviceId(final Activity activity, final DeviceIdCallback callback) {
        // Adds name, system version and resolution to the id that DeviceUtil returns and saves
        // them all through PushState before calling the caller's callback. This lets the later
        // steps read the saved device info.
        DeviceUtil.fetchDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                String deviceName = DeviceUtil.getDeviceName();
                String sysVersion = DeviceUtil.getSysVersion();
                String resolution = DeviceUtil.getResolution(activity);
                PushLog.error("deviceId = " + deviceId + "\t" + "deviceName=" + deviceName + "\t" + "sysVersion" + sysVersion + "\t" + "resolution=" + resolution);
                PushState.getInstance().saveDeviceInfo(activity, deviceId, deviceName, sysVersion, resolution);
                callback.onDeviceId(deviceId);
            }
        });
    }


    /**
     * Types 7, 3 and 4 build HuaweiPushClient, OppoPushClient and VivoPushClient. Any other value,
     * including the 99 from fallbackToMiPush, builds XiaomiPushClient. The type is persisted
     * because onRegisterResult later uploads the token under it.
     */
    private void selectPushClient(int systemType, Context context, String appId, String appKey) {
        ISupportPushClient pushClient;
        switch (systemType) {
            case 7:
                pushClient = new HuaweiPushClient(context);
                break;
            case 3:
                pushClient = new OppoPushClient(context, appId, appKey);
                break;
            case 4:
                pushClient = new VivoPushClient(context);
                break;
            default:
                pushClient = new XiaomiPushClient(context, appId, appKey);
                break;
        }
        PushState.getInstance().setPushClient(pushClient);
        PreferencesManager.getInstance().setPushSystemType(context.getApplicationContext(), systemType);
        initClientAgent();
        SupportPushClientAgent.getInstance().checkClient(context, pushClient, new SupportPushClientAgent.ResultCallback() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                PushLog.error("---OpenPushAssist---SDK Check Error: errorCode = " + errorCode + " errorMsg=" + errorMsg);
                //10002是清单文件检查失败
                if (errorCode == 10002) {
                    // The error message is also reported through ErrorReportUtil, and no fallback
                    // is tried for this code.
                    ErrorReportUtil.report(context, errorMsg);
                    PushLog.error("---OpenPushAssist---AndroidManifest Check Error: " + errorMsg);
                    notifyOpenFail(errorCode);
                } else {
                    //如果是非MIPUSH会尝试连接一次MIPUSH,获取MIPUSH是否支持连接
                    if (!(pushClient instanceof XiaomiPushClient)) {
                        // Checking the client type keeps the fallback from repeating: once
                        // fallbackToMiPush has chosen XiaomiPushClient, a second check failure
                        // ends in notifyOpenFail.
                        PushLog.error("---OpenPushAssist---Not MiPush Check Error, try init MiPush now ...");
                        fallbackToMiPush(context);
                    } else {
                        notifyOpenFail(errorCode);
                    }
                }
            }

            @Override
            public void onSuccess(PushClientInfo clientInfo) {
                // A passed check registers with the SDK, and the result arrives later in
                // onRegisterResult.
                registerClient(clientInfo);
            }
        });

    }

    /**
     * 拉取证书
     */
    private void pullCertificate(final Activity activity, final PushAgent.OnPushOpenCallBack callBack) {
        // The same type read here is passed to selectPushClient, which persists it.
        final int type = PushSystemUtil.getPushSystemType();
        PushRequestManager.getInstance().pullCertificate(activity, type, new PushState.CertificateCallback() {
            @Override
            public void onSuccess(final String appid, final String appkey) {
                PushLog.debug("---OpenPushAssist---certificateSuccess  appId : " + appid + "\t" + "appkey:" + appkey);
                // An empty appid is handled like a missing certificate and falls back.
                if (!TextUtils.isEmpty(appid)) {
                    //选择,并打开相应的push
                    selectPushClient(type, activity, appid, appkey);
                } else {
                    //从sdk中拿到appid为null
                    //尝试打开一次xiaomiPush连接
                    PushLog.error("---OpenPushAssist---pull certificate failed . try MiPush now ... ");
                    fallbackToMiPush(activity);
                }

            }

            @Override
            public void onFailure(int resultCode) {
                PushLog.error("---OpenPushAssist---pull Certificate failed   : " + resultCode);
                // Only 1023 falls back. Any other code ends the attempt through the callback
                // passed in, which openPush also stored in PushState.
                if (1023 == resultCode) {
                    //当接口返回1023时,说明接口服务器没有给app配置push,这时尝试使用xiaomi打开
                    PushLog.error("---OpenPushAssist---server config not exits . try init MiPush now ... ");
                    fallbackToMiPush(activity);
                } else {
                    //这里如果拉取不到证书,则直接不能初始化push
                    if (callBack != null) {
                        callBack.openFail(resultCode);
                    }
                }
            }
        });
    }

    /**
     * 初始化push代理器
     */
    private void initClientAgent() {
        // Clearing first leaves the agent with exactly one DefaultClientService after each
        // selection, including a fallback after a first attempt.
        SupportPushClientAgent.getInstance().clearClientServices();
        List<ClientService> clientServiceList = new ArrayList<>();
        clientServiceList.add(new DefaultClientService());
        SupportPushClientAgent.getInstance().setClientServices(clientServiceList);
    }

    /**
     * 无法使用当前push时,使用缓存的xiaomi证书打开xiaomi通道
     */
    private void fallbackToMiPush(Context context) {
        // Needs at least two cached entries and reads getXmAppId and getXmAppKey from the second
        // one only. With fewer entries or an empty app id, the attempt ends with code 0. Type 99
        // reaches selectPushClient's default branch.
        List<CertificateInfo> list = PreferencesManager.getInstance().getPushCertInfo(context);
        if (list.size() > 1) {
            CertificateInfo certificateInfo = list.get(1);
            String appId = certificateInfo.getXmAppId();
            String appKey = certificateInfo.getXmAppKey();
            PushLog.error("---OpenPushAssist---certificateSuccess  appId : " + appId + "\t" + "appkey:" + appKey);
            if (!TextUtils.isEmpty(appId)) {
                //选择,并打开相应的push
                selectPushClient(99, context, appId, appKey);
            } else {
                notifyOpenFail(0);
            }
        } else {
            notifyOpenFail(0);
        }
    }

    /**
     * 向push sdk注册
     */
    private void registerClient(PushClientInfo clientInfo) {
        try {
            // This instance becomes the receiver's register listener before registering, so
            // onRegisterResult can handle the SDK's reply.
            SupportPushReceiver.setRegisterListener(this);
            SupportPushClientAgent.getInstance().register(clientInfo);
        } catch (PushClientInitException e) {
            notifyOpenFail(e.getErrorCode());
        }
    }


    /**
     * 通知打开失败
     */
    private void notifyOpenFail(int resultCode) {
        // Both notify methods do nothing when no open callback is stored in PushState.
        if (PushState.getInstance().getOpenCallBack() != null) {
            PushLog.debug("---OpenPushAssist---open push Fail: " + resultCode);
            PushState.getInstance().getOpenCallBack().openFail(resultCode);
        }
    }

    /**
     * 通知打开成功
     */
    private void notifyOpenSuccess() {
        if (PushState.getInstance().getOpenCallBack() != null) {
            PushLog.debug("---OpenPushAssist---open push Success!!!");
            PushState.getInstance().getOpenCallBack().openSuccess();
        }
    }


    /**
     * Async result of DeviceUtil.fetchDeviceId; openPush also uses it to continue once device info
     * is saved.
     */
    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }
}
