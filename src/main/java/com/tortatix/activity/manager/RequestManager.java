/*
 * Sends signed requests to activity endpoints. request copies the caller's parameters, adds the
 * channel, media, timestamp and a sign value made by sign, and hands the map to HttpEngine. The
 * HTTP outcome reaches the listener as success with the body, or as failure with the error
 * message. sign is static and can be used without the instance.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.net.HttpEngine;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动接口的签名请求
 */
public class RequestManager {

    private RequestManager() {
    }

    private static class InstanceHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 签名: 按参数名排序后的参数值, 接上 key, 再取 MD5 (与 CosRequestFactory 相同)
     */
    public static String sign(Map<String, String> params, String key) {
        // Sorting the names makes the signature independent of map order. Only the values are
        // joined; names are not part of the string. Example: {b=2, a=1} with key k joins 1, 2 and
        // k into "12k" before hashing.
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String value = params.get(name);
            // A null value adds nothing, so it signs the same as an empty one.
            sb.append(value == null ? "" : value);
        }
        sb.append(key == null ? "" : key);
        return Md5Util.md5(sb.toString());
    }

    /**
     * POST params (加上 channelId, mediaId, t 与 sign) 到 url; 结果在主线程交给
     * listener.onActivityData(成功与否, 成功时为 body, 失败时为错误信息)
     *
     * @param isPost  true 用 POST, false 用 GET
     * @param isCache 不保留应答缓存, 只为接口形式
     */
    public void request(Context context, String url, String appId, String appKey, HashMap<String, String> params,
                        boolean isPost, boolean isCache, String channelId, String mediaId,
                        final ActivitySDK.OnActivityDataListener listener) {
        // Copied so the caller's map does not receive the added fields.
        HashMap<String, String> signed = new HashMap<>(params);
        if (!TextUtils.isEmpty(channelId)) {
            signed.put("channelId", channelId);
        }
        if (!TextUtils.isEmpty(mediaId)) {
            signed.put("mediaId", mediaId);
        }
        // The timestamp is added before signing, so it is covered by the sign. sign itself is
        // computed over the map and only then added to it.
        signed.put("t", String.valueOf(System.currentTimeMillis()));
        signed.put("sign", sign(signed, appKey));
        Logger.d("wp_log_console", "RequestManager request url=" + url + " appId=" + appId);

        // The same signed map is sent for both GET and POST; only the method changes.
        new HttpEngine(url, isPost ? HttpEngine.Method.POST : HttpEngine.Method.GET).setParams(signed)
                .request(new HttpCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (listener != null) {
                            listener.onActivityData(true, result);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.e("wp_log_console", "RequestManager request error=" + throwable.getMessage());
                        // getMessage can be null for a throwable without a message, and then the
                        // listener receives null.
                        if (listener != null) {
                            listener.onActivityData(false, throwable.getMessage());
                        }
                    }
                });
    }
}
