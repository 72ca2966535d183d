package com.tortatix.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.ActivityListMainBean;
import com.tortatix.activity.callback.ResultDispatcher;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * ActivitySDK 活动接口
 *
 */
public class ActivityApi {

    private String activityHost = "";
    private final String hostKey = "activityHost";

    public ActivityApi() {

    }

    private static class InstanceHolder {
        private static final ActivityApi INSTANCE = new ActivityApi();
    }

    public static ActivityApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static HashMap<String, String> buildBaseParams(String appId, Context context) {
        return buildParams(appId, context, null);
    }

    /**
     * 活动列表接口公共参数拼接
     */
    private static HashMap<String, String> buildParams(String appId, Context context, List<Integer> type) {
        HashMap<String, String> params = new HashMap<>();

        params.put("signAppId", appId + "@1");
        params.put("appId", appId);
        if (type != null && type.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < type.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(type.get(i));
            }
            params.put("activityType", builder.toString());
        }
        params.put("sdkId", "1");
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        if (gameUserInfo != null) {
            Logger.d("generateActivityListParams gameUserInfo=" + gameUserInfo.toString());
            try {
                if (!TextUtils.isEmpty(gameUserInfo.getUid())) {
                    params.put("uid", gameUserInfo.getUid());
                }

                if (!TextUtils.isEmpty(gameUserInfo.getServiceId())) {
                    params.put("serverId", gameUserInfo.getServiceId());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getRoleId())) {
                    params.put("roleId", gameUserInfo.getRoleId());
                }

                if (!TextUtils.isEmpty(gameUserInfo.getToken())) {
                    params.put("token", gameUserInfo.getToken());
                }

                JSONObject extendMap = new JSONObject();
                if (!TextUtils.isEmpty(gameUserInfo.getRoleLevel())) {
                    extendMap.put("roleLevel", gameUserInfo.getRoleLevel());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getRoleVip())) {
                    extendMap.put("roleVipLevel", gameUserInfo.getRoleVip());
                }

                if (!TextUtils.isEmpty(gameUserInfo.getGender())) {
                    extendMap.put("gender", gameUserInfo.getGender());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getOccupation())) {
                    extendMap.put("occupation", gameUserInfo.getOccupation());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getUserCharge())) {
                    extendMap.put("userCharge", gameUserInfo.getUserCharge());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getOfflineDuration())) {
                    extendMap.put("offlineDuration", gameUserInfo.getOfflineDuration());
                }

                if (!TextUtils.isEmpty(gameUserInfo.getSect())) {
                    extendMap.put("sect", gameUserInfo.getSect());
                }
                if (gameUserInfo.getExtendMap() != null && gameUserInfo.getExtendMap().size() > 0) {
                    Set<String> sets = gameUserInfo.getExtendMap().keySet();
                    for (String key : sets) {
                        extendMap.put(key, gameUserInfo.getExtendMap().get(key));
                    }
                }
                params.put("extendMap", extendMap.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    public void openActivityListByType(final ActivityConfig activityConfig, final Activity activity, List<Integer> type) {
        if (TextUtils.isEmpty(activityHost)) {
            activityHost = DomainManager.getInstance().getActivityHost();
        }
        String url = activityHost + "/activity/mobile/getActivityListByType";

        try {

            String appId = SdkConfig.getInstance().getAppId();
            String appKey = null;
            String channelId = null;
            String mediaId = null;
            if (activityConfig != null) {
                if (activityConfig.mSignatureInfo != null) {
                    appKey = activityConfig.mSignatureInfo.get(appId);
                }
                channelId = activityConfig.mChannelId;
                mediaId = activityConfig.mMediaId;
            }

            Logger.d("wp_log_console", "ActivitySDKImpl openActivityListByType channelId=" + channelId + " mediaId=" + mediaId);

            RequestManager.getInstance().request(activity, url, appId, appKey, buildParams(appId, activity, type), true, false,
                    channelId, mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String data) {
                            Logger.d("wp_log_console", "ActivitySDKImpl getActivityList success=" + success + " data=" + data);
                            ActivityListMainBean beanMain =
                                    JsonUtils.fromJson(data, ActivityListMainBean.class);
                            if (beanMain != null) {
                                StringBuilder builder = new StringBuilder();
                                String paramsValue = "";
                                String openUrl = "";
                                if (beanMain.getResult() != null && beanMain.getResult().size() > 0) {
                                    for (ActivityListMainBean.ActivityByTypeBean activityInfo :
                                            beanMain.getResult()) {
                                        if (activityInfo != null && activityInfo.getActivityInfo() != null && !TextUtils.isEmpty(activityInfo.getActivityInfo().getUrl())) {
                                            if (TextUtils.isEmpty(openUrl) && activityInfo.getActivityInfo().getUrl().length() > 1) {
                                                openUrl = activityInfo.getActivityInfo().getUrl();
                                            } else {
                                                builder.append(activityInfo.getActivityInfo().getUrl());
                                                builder.append(",");
                                            }
                                        }
                                    }
                                    paramsValue = builder.toString();
                                    Logger.d("wp_log_console", "ActivitySDKImpl getActivityList onActivityData paramsValue =" + paramsValue + " openUrl=" + openUrl);
                                    if (paramsValue.length() > 1 && paramsValue.endsWith(",")) {
                                        paramsValue = paramsValue.substring(0, paramsValue.length() - 1);
                                    } else {
                                        paramsValue = "";
                                    }
                                }

                                if (!TextUtils.isEmpty(openUrl)) {
                                    if (!TextUtils.isEmpty(paramsValue)) {
                                        Logger.d("wp_log_console", "ActivitySDKImpl getActivityList before encode ,  paramsValue=" + paramsValue);
                                        String encodedValue = "";
                                        try {
                                            encodedValue = URLEncoder.encode(paramsValue, "UTF-8");
                                        } catch (UnsupportedEncodingException ex) {
                                            Logger.d("wp_log_console", "ActivitySDKImpl encode exception ,  e=" + ex.getMessage());
                                        }
                                        Logger.d("wp_log_console", "ActivitySDKImpl getActivityList after encode ,  paramsValue=" + encodedValue);
                                        if (openUrl.contains("?")) {
                                            openUrl += "&faceUrls=" + encodedValue;
                                        } else {
                                            openUrl += "?faceUrls=" + encodedValue;
                                        }
                                    }

                                    Logger.d("wp_log_console", "ActivitySDKImpl getActivityList showWebViewWithUrl ,  openUrl=" + openUrl);
                                    ResultDispatcher.getInstance().dispatchSuccess(activityConfig);

                                    final String finalUrl = openUrl;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivitySDK.getInstance().showWebViewWithUrl(activity, finalUrl);
                                        }
                                    });
                                } else {
                                    ResultDispatcher.getInstance().dispatchError(activityConfig, beanMain.getCode(), beanMain.getMessage());
                                }
                            } else {
                                ResultDispatcher.getInstance().dispatchError(activityConfig, -502, "接口返回内容错误");
                            }
                        }
                    });
        } catch (Exception e) {
            ResultDispatcher.getInstance().dispatchError(activityConfig, -502, "exception.getMessage() = " + e.getMessage());
            Logger.e("wp_log_console", "ActivitySDKImpl getActivityListByType  e=" + e.getMessage());
        }
    }

    public void getActivityAwardsList(final ActivityConfig activityConfig, final Activity activity, List<Integer> type, final ActivitySDK.OnActivityAwardsListListener listener) {
        if (TextUtils.isEmpty(activityHost)) {
            activityHost = DomainManager.getInstance().getActivityHost();
        }
        String url = activityHost + "/activity/mobile/getActivityListHavePrize";

        // 检查网络
        if(!NetworkUtils.isNetworkAvailable(activity)){
            if(listener != null){
                listener.onFail(-503, "无网络链接.");
            }
            return;
        }

        try {
            String appId = SdkConfig.getInstance().getAppId();
            String appKey = null;
            String channelId = null;
            String mediaId = null;
            if (activityConfig != null) {
                if (activityConfig.mSignatureInfo != null) {
                    appKey = activityConfig.mSignatureInfo.get(appId);
                }
                channelId = activityConfig.mChannelId;
                mediaId = activityConfig.mMediaId;
            }

            Logger.d("wp_log_console", "ActivitySDKImpl getActivityListByType channelId=" + channelId + " mediaId=" + mediaId);

            RequestManager.getInstance().request(activity, url, appId, appKey, buildParams(appId, activity, type), true, false,
                    channelId, mediaId, new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String data) {
                            Logger.d("wp_log_console", "ActivitySDKImpl getActivityAwardsList success=" + success + " data=" + data);

                            if(success) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else  {
                                if(listener != null){
                                    listener.onFail(-502, "网络请求错误.");
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null){
                listener.onFail(-502, "内部调用错误.");
            }
        }
    }

    public void getActivityListByType(final ActivityConfig activityConfig, final Activity activity, List<Integer> type, final ActivitySDK.OnActivityListByTypeListener listener) {
        if (TextUtils.isEmpty(activityHost)) {
            activityHost = DomainManager.getInstance().getActivityHost();
        }
        String url = activityHost + "/activity/mobile/getActivityListByType";

        // 检查网络
        if(!NetworkUtils.isNetworkAvailable(activity)){
            if(listener != null){
                listener.onFail(-503, "无网络链接.");
            }
            return;
        }

        try {
            String appId = SdkConfig.getInstance().getAppId();
            String appKey = null;
            String channelId = null;
            String mediaId = null;
            if (activityConfig != null) {
                if (activityConfig.mSignatureInfo != null) {
                    appKey = activityConfig.mSignatureInfo.get(appId);
                }
                channelId = activityConfig.mChannelId;
                mediaId = activityConfig.mMediaId;
            }

            Logger.d("wp_log_console", "ActivitySDKImpl getActivityListByType channelId=" + channelId + " mediaId=" + mediaId);

            RequestManager.getInstance().request(activity, url, appId, appKey, buildParams(appId, activity, type), true, false,
                    channelId, mediaId, new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String data) {
                            Logger.d("wp_log_console", "ActivitySDKImpl getActivityListByType success=" + success + " data=" + data);

                            if(success) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else  {
                                if(listener != null){
                                    listener.onFail(-502, "网络请求错误.");
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null){
                listener.onFail(-502, "内部调用错误.");
            }
        }
    }

    public void getActivityList(final ActivityConfig activityConfig, Context context, String appId, final ActivitySDK.OnActivityListListener listener) {
        activityHost = DomainManager.getInstance().getActivityHost();
        String url = activityHost + "/activity/mobile/getActivityList";

        try {
            String appKey = null;
            String channelId = null;
            String mediaId = null;
            if (activityConfig != null) {
                if (activityConfig.mSignatureInfo != null) {
                    appKey = activityConfig.mSignatureInfo.get(appId);
                }
                channelId = activityConfig.mChannelId;
                mediaId = activityConfig.mMediaId;
            }

            Logger.d("wp_log_console", "ActivitySDKImpl getActivityList channelId=" + channelId + " mediaId=" + mediaId);

            RequestManager.getInstance().request(context, url, appId, appKey, buildBaseParams(appId, context), true, false,
                    channelId, mediaId, new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String data) {
                            Logger.d("wp_log_console", "ActivitySDKImpl getActivityList success=" + success + " data=" + data);
                            if (listener != null) {
                                listener.onActivityList(success, data);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getActivityDetail(final ActivityConfig activityConfig, Context context, String appId, String activityId, final ActivitySDK.OnActivityDetailListener listener) {
        if (TextUtils.isEmpty(activityHost)) {
            activityHost = DomainManager.getInstance().getActivityHost();
        }
        String url = activityHost + "/activity/mobile/getActivityById";

        try {
            String appKey = null;
            String channelId = null;
            String mediaId = null;
            if (activityConfig != null) {
                if (activityConfig.mSignatureInfo != null) {
                    appKey = activityConfig.mSignatureInfo.get(appId);
                }
                channelId = activityConfig.mChannelId;
                mediaId = activityConfig.mMediaId;
            }

            Logger.d("wp_log_console", "ActivitySDKImpl getActivityDetail channelId=" + channelId + " mediaId=" + mediaId);

            HashMap<String, String> params = buildBaseParams(appId, context);
            params.put("activityId", activityId);
            RequestManager.getInstance().request(context, url, appId, appKey, params, true, false,
                    channelId, mediaId, new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String data) {
                            Logger.d("wp_log_console", "ActivitySDKImpl getActivityList success=" + success + " data=" + data);
                            if (listener != null) {
                                listener.onActivityDetail(success, data);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 其它活动接口 ({activityHost}/activity/mobile/{path}): 公共参数加上 extra, 同样签名
     */
    public void request(final ActivityConfig activityConfig, Context context, String path, HashMap<String, String> extra, final ActivitySDK.OnActivityDataListener listener) {
        if (TextUtils.isEmpty(activityHost)) {
            activityHost = DomainManager.getInstance().getActivityHost();
        }
        String url = activityHost + "/activity/mobile/" + path;

        String appId = SdkConfig.getInstance().getAppId();
        String appKey = null;
        String channelId = null;
        String mediaId = null;
        if (activityConfig != null) {
            if (activityConfig.mSignatureInfo != null) {
                appKey = activityConfig.mSignatureInfo.get(appId);
            }
            channelId = activityConfig.mChannelId;
            mediaId = activityConfig.mMediaId;
        }

        Logger.d("wp_log_console", "ActivitySDKImpl " + path + " channelId=" + channelId + " mediaId=" + mediaId);

        HashMap<String, String> params = buildBaseParams(appId, context);
        if (extra != null) {
            params.putAll(extra);
        }
        RequestManager.getInstance().request(context, url, appId, appKey, params, true, false,
                channelId, mediaId, listener);
    }
}
