/*
 * Singleton front for analytics events: the report methods each build a string map tagged with a
 * fixed SDK version and hand it to uploadEvent, which forwards to a pluggable delegate and then
 * logs every entry. Until setDelegate is called the delegate is null and initAppInfo and
 * uploadEvent drop every call; passing null to setDelegate installs the reflection-based
 * implementation instead.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.tortatix.activity.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DfgaReporter implements IDfgaInterface {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static DfgaReporter instance;

    private IDfgaInterface delegate;

    private DfgaReporter() {
    }

    public static DfgaReporter getInstance() {
        if (instance == null) {
            synchronized (DfgaReporter.class) {
                if (instance == null) {
                    instance = new DfgaReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 设置Dfga代理
     */
    public void setDelegate(IDfgaInterface delegate) {
        if (delegate == null) {
            this.delegate = new ReflectiveDfgaInterface();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * 上报打开活动（URL）事件点
     */
    public void reportStartOpenWebUrl(String url, String type) {
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "1.12.4");

        uploadEvent("startOpenWebUrlASDK", hint);
    }

    /**
     * 上报异常事件点
     */
    public void reportErrorOpenWebUrl(String url, String type, String error) {
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("error", error);
        hint.put("sdkVersion", "1.12.4");

        uploadEvent("errorOpenWebUrlASDK", hint);
    }

    /**
     * 上报自定义事件点
     */
    public void reportCustomizeWebUrl(String event, JSONObject msg) {
        HashMap hint = new HashMap();
        hint.put("event", event);
        hint.put("sdkVersion", "1.12.4");
        // A null msg leaves out the value key rather than sending an empty one.
        if (msg != null) {
            hint.put("value", msg.toString());
        }
        uploadEvent("customizeWebUrlASDK", hint);
    }

    /**
     * 上报页面加载完成事件点
     */
    public void reportFinishOpenWebUrl(String url, String type) {
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "1.12.4");

        uploadEvent("finishOpenWebUrlASDK", hint);
    }

    /**
     * 上报前端自定义字段
     */
    public void reportCustomReport(String eventKey, JSONObject customData) {
        final HashMap hint = new HashMap();
        try {
            // This writes sdkVersion into the caller's own JSONObject; a null customData throws
            // here, is logged below, and the event is still sent with an empty map.
            customData.put("sdkVersion", "1.12.4");
            Iterator<String> keys = customData.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                String value;
                Object object = customData.opt(key);
                // Nested objects are flattened to their JSON text; every other value, arrays and
                // numbers included, goes through optString.
                if (object instanceof JSONObject) {
                    JSONObject jsonObject = customData.optJSONObject(key);
                    value = jsonObject.toString();
                } else {
                    value = customData.optString(key);
                }
                hint.put(key, value);
            }
        } catch (Exception e) {
            Logger.d("dfga customReportASDK e = " + e.getMessage());
        }
        uploadEvent(eventKey, hint);
    }

    /**
     * dfga app初始化事件点
     */
    @Override
    public void initAppInfo(Context context, String taskVersion) {
        if (delegate == null) return;

        delegate.initAppInfo(context, taskVersion);

        Logger.i("dfga taskVersion = " + taskVersion);
    }

    /**
     * 上报事件点
     */
    @Override
    public void uploadEvent(String eventKey, HashMap hint) {
        if (delegate == null) return;

        delegate.uploadEvent(eventKey, hint);

        Logger.d("dfga eventKey = " + eventKey);
        // Logging runs only after the delegate call returns, so an exception from the delegate
        // skips it.
        for (Object key : hint.keySet()) {
            Logger.v("key = " + key.toString() + ", value = " + hint.get(key));
        }
    }
}
