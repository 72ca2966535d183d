/*
 * Builds signed POST requests for the asset service: fetching an asset by uuid, registering an
 * uploaded asset's url, and querying a path rule for a business type. Each builder fills a
 * parameter map from the game user holder and SDK config, adds a millisecond timestamp, then signs
 * the map, so the sign field covers every other field. The three endpoint urls are static and
 * shared; each is rebuilt from the DomainManager cos host whenever it does not start with https,
 * after which it stays fixed for the process.
 */
package com.tortatix.activity.cos;

import android.content.Context;

import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.net.HttpEngine;
import com.tortatix.activity.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CosRequestFactory {

    // Empty, so the urls below are replaced by the DomainManager cos host on first use
    private static String baseHost = "";

    private static String assetPutUrl = baseHost + "/api/asset/put";
    /**
     * Public and mutable, so other code can read or overwrite it; a value that already starts with
     * https is never replaced by the host lookup.
     */
    public static String assetGetUrl = baseHost + "/api/asset/get";
    public static String pathRuleUrl = baseHost + "/api/app/pathRule";

    public static HttpEngine getAssetRequest(Context context,
                                              String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("uid", GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getUid());
        map.put("appId", SdkConfig.getInstance().getAppId());
        map.put("channel", String.valueOf(SdkConfig.getInstance().getMode()));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        // Must follow every other put: the sign covers only keys present when signParams runs, and
        // t changes on each call, so two requests never share a signature input.
        map.put("sign", signParams(map));
        if (!assetGetUrl.startsWith("https://")) {
            assetGetUrl = DomainManager.getInstance().getCosHost() + "/api/asset/get";
        }
        return new HttpEngine(assetGetUrl, HttpEngine.Method.POST).setParams(map);
    }

    public static HttpEngine putAssetRequest(Context context,
                                              String uuid,
                                              String url,
                                              String businessType) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        // Server and role ids may be null; mapping them to empty strings keeps every posted value
        // non-null.
        map.put("serverId", nullToEmpty(GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getServiceId()));
        map.put("appId", SdkConfig.getInstance().getAppId());
        map.put("roleId", nullToEmpty(GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getRoleId()));
        map.put("url", url);
        map.put("uid", GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getUid());
        map.put("businessType", businessType);
        map.put("channel", String.valueOf(SdkConfig.getInstance().getMode()));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        map.put("sign", signParams(map));
        // If the cos host itself does not start with https, this check fails on every call and the
        // url is rebuilt each time.
        if (!assetPutUrl.startsWith("https://")) {
            assetPutUrl = DomainManager.getInstance().getCosHost() + "/api/asset/put";
        }
        return new HttpEngine(assetPutUrl, HttpEngine.Method.POST).setParams(map);
    }

    public static HttpEngine pathRuleRequest(String businessType) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", SdkConfig.getInstance().getAppId());
        map.put("businessType", businessType);
        map.put("channel", String.valueOf(SdkConfig.getInstance().getMode()));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        map.put("sign", signParams(map));
        if (!pathRuleUrl.startsWith("https://")) {
            pathRuleUrl = DomainManager.getInstance().getCosHost() + "/api/app/pathRule";
        }
        return new HttpEngine(pathRuleUrl, HttpEngine.Method.POST).setParams(map);
    }

    // Values ordered by key name, followed by the app key, then hashed
    private static String signParams(Map<String, String> requestParams) {
        // String.compareTo gives case-sensitive ascending order; for getAssetRequest the keys
        // uuid, uid, appId, channel, t sort to appId, channel, t, uid, uuid, and the values are
        // joined in that order.
        List<String> requestNames = new ArrayList<>(requestParams.keySet());
        Collections.sort(requestNames, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        StringBuilder sb = new StringBuilder();
        for (String requestName : requestNames) {
            // Only values are joined, with no keys or separators; a null value adds nothing,
            // exactly like an empty one.
            sb.append(requestParams.get(requestName) == null ? "" : requestParams.get(requestName));
        }

        // The app key ends the hashed string but is never put in the map, so it is not posted with
        // the request.
        sb.append(SdkConfig.getInstance().getAppKey());
        return Md5Util.md5(sb.toString());
    }

    private static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }
}
