/*
 * Connects PushHttpClient's results to the PushState callbacks used while opening push, and keeps
 * only the result code on failure. The device upload sends the device info stored in
 * PreferencesManager. The certificate pull stores the server's list there before passing one
 * entry's credentials on.
 */
package com.tortatix.push.manager;

import android.content.Context;

import com.tortatix.push.PushState;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.http.PushHttpClient;
import com.tortatix.push.http.RequestCallback;

import java.util.List;

/** The push server requests of the open sequence: device info and the certificate. */
public class PushRequestManager {

    private static final PushRequestManager instance = new PushRequestManager();

    public static PushRequestManager getInstance() {
        return instance;
    }

    /**
     * On failure the code is -1 for network or parse errors, the HTTP status, or the server's own
     * code.
     */
    public void uploadDeviceInfo(Context context, final PushState.DeviceInfoCallback callback) {
        PushHttpClient.getInstance(context).uploadDeviceInfo(PreferencesManager.getInstance().getDeviceInfo(context),
                new RequestCallback<String>() {
                    @Override
                    public void onFailure(StandardBaseResult<String> result) {
                        callback.onFailure(result.getCode());
                    }

                    @Override
                    public void onSuccess(StandardBaseResult<String> result) {
                        callback.onSuccess();
                    }
                });
    }

    /**
     * Caches the certificate list (entry 1 is Xiaomi's, for the fallback), then hands on the
     * requested push system's appId/appKey. Code 1023: the server has no push config for the app.
     */
    public void pullCertificate(final Context context, int pushSystemType, final PushState.CertificateCallback callback) {
        PushHttpClient.getInstance(context).pullCertificate(pushSystemType, new RequestCallback<List<CertificateInfo>>() {
            @Override
            public void onFailure(StandardBaseResult<List<CertificateInfo>> result) {
                callback.onFailure(result.getCode());
            }

            @Override
            public void onSuccess(StandardBaseResult<List<CertificateInfo>> result) {
                List<CertificateInfo> certificates = result.getData();
                // Saved before the callback runs, so the callback and later getPushCertInfo reads
                // see the new list. It replaces the whole stored list.
                PreferencesManager.getInstance().setPushCertInfo(context, certificates);
                // Passes on the appId and appKey of the first entry in the returned list.
                callback.onSuccess(certificates.get(0).getAppId(), certificates.get(0).getAppKey());
            }
        });
    }
}
