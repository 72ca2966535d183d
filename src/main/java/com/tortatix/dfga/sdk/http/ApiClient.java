/*
 * Builds the net-check server's urls on the base address from the app's resources and runs each
 * call synchronously through HttpRequest. The JSON answer is parsed into a ResponseBean whose data
 * type the caller picks. Any transport failure arrives as an empty body, and parse turns that into
 * null, the same as a malformed answer.
 */
package com.tortatix.dfga.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.ResponseBean;
import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.util.StringUtil;

import java.util.List;

/**
 * The net-check server's calls. The server's address is the string resource "dfga_base_url";
 * each call answers null when the server cannot be reached or its answer cannot be read.
 */
public class ApiClient {

    public static ResponseBean<GameIdBean> requestGameId(Context context, String appId, String gameType) {
        // Uri.Builder encodes each value, so a gameType of "a b" goes out as a%20b.
        String url = Uri.parse(baseUrl(context) + "/netcheck/gameId").buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("gameType", gameType).build().toString();
        return parse(new HttpRequest(url, HttpRequest.HttpMethod.GET).setContext(context).execute(), GameIdBean.class);
    }

    public static ResponseBean<GameUpdateCfgBean> requestGameUpdateConfig(Context context, String gameId) {
        String url = Uri.parse(baseUrl(context) + "/netcheck/updateConfig").buildUpon()
                .appendQueryParameter("gameId", gameId).build().toString();
        return parse(new HttpRequest(url, HttpRequest.HttpMethod.GET).setContext(context).execute(), GameUpdateCfgBean.class);
    }

    public static ResponseBean<Object> verifyMd5(Context context, String gameId, List<String> md5List) {
        String body = new Uri.Builder()
                .appendQueryParameter("gameId", gameId)
                .appendQueryParameter("md5List", StringUtil.join(md5List)).build().getEncodedQuery();
        return parse(new HttpRequest(baseUrl(context) + "/netcheck/verifyMd5", HttpRequest.HttpMethod.POST)
                .setContext(context).setBody(body).execute(), Object.class);
    }

    private static String baseUrl(Context context) {
        int id = context.getResources().getIdentifier("dfga_base_url", "string", context.getPackageName());
        // When the resource is missing, the base is "" and the url is only a path; HttpRequest
        // then fails to open it and answers "", so the call gives null.
        return id == 0 ? "" : context.getString(id);
    }

    private static <T> ResponseBean<T> parse(String json, Class<T> dataType) {
        // An empty string stands for every HTTP failure, since HttpRequest answers "" in each such
        // case.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The parameterized type lets Gson build data as dataType instead of a generic map.
            return new Gson().fromJson(json, TypeToken.getParameterized(ResponseBean.class, dataType).getType());
        } catch (RuntimeException e) {
            // Malformed JSON throws Gson's JsonSyntaxException, a RuntimeException, which ends up
            // here.
            Logger.error("bad answer: " + json);
            return null;
        }
    }
}
