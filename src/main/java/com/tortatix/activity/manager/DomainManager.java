package com.tortatix.activity.manager;

import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.ResUtils;
import com.tortatix.activity.utils.StringCodec;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * ActivitySDK 域名管理
 *
 */
public class DomainManager {

    private String activityHost = "";

    private String cosHost = "";

    private String momentHost = "";

    private DomainManager() {
    }

    private static class InstanceHolder {
        public static final DomainManager INSTANCE = new DomainManager();
    }

    public static DomainManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getActivityHost() {
        return activityHost;
    }

    public String getCosHost() {
        return cosHost;
    }

    public String getMomentHost() {
        return momentHost;
    }


    public void initDomain() {
        int resId = ResUtils.getRawId(SdkConfig.getInstance().getAppContext(), "act_sdk_host");

        try {
            InputStream is = SdkConfig.getInstance().getAppContext().getResources().openRawResource(resId);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String fileContent = new String(buffer, "UTF-8");
            Logger.d("wp_log_console", "checkDomain fileContent = " + fileContent);

            JSONObject hostInfoJson = new JSONObject(StringCodec.decode(fileContent));

            JSONObject hostDomainJson = hostInfoJson.optJSONObject(SdkConfig.getInstance().getRegion() == 0 ? "one" : "global");
            activityHost = hostDomainJson.optString("activityHost");
            cosHost = hostDomainJson.optString("cosHost");
            momentHost = hostDomainJson.optString("momentHost");

        } catch (Exception e) {
            Logger.d("wp_log_console", "checkDomain  e = " + e.getMessage());
            if (SdkConfig.getInstance().getRegion() == 0) {
                // 默认域名
                activityHost = StringCodec.decode("");
                cosHost = StringCodec.decode("");
                momentHost = StringCodec.decode("");
            } else {
                // 默认域名
                activityHost = StringCodec.decode("");
                cosHost = StringCodec.decode("");
                momentHost = StringCodec.decode("");
            }
        }
        Logger.d("wp_log_console", "checkDomain activityHost = " + activityHost);
        Logger.d("wp_log_console", "checkDomain cosHost = " + cosHost);

        Logger.d("wp_log_console", "checkDomain momentHost = " + momentHost);
    }

}
