/*
 * Stores the push SDK's token, push system type and Gson-serialised objects in one private
 * SharedPreferences file. Objects go through put and get, which convert with a class or TypeToken
 * for the stored type, while the token and the type are plain values. Every method opens the file
 * from the Context it is given, so any Context of the app reaches the same data.
 */
package com.tortatix.push.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** The push SDK's preferences; objects are kept as JSON. */
public class PreferencesManager {

    /**
     * All keys live in this one file, so renaming it leaves every stored value behind.
     */
    private static final String FILE = "tortatix_push";
    private static final String TOKEN = "token";
    private static final String PUSH_SYSTEM_TYPE = "push_system_type";
    private static final String DEVICE_INFO = "device_info";
    private static final String INIT_DEVICE_INFO = "init_device_info";
    private static final String CERT_INFO = "cert_info";
    private static final String APP_INFO = "app_info";
    private static final String GAME_INFO = "game_info";

    private static final PreferencesManager instance = new PreferencesManager();

    private final Gson gson = new Gson();

    public static PreferencesManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. setGameInfo passes that
     * result on, while the other object setters drop it.
     */
    private boolean put(Context context, String key, Object value) {
        return prefs(context).edit().putString(key, gson.toJson(value)).commit();
    }

    /** The stored object, or {@code empty} when there is none. */
    private <T> T get(Context context, String key, Type type, T empty) {
        String json = prefs(context).getString(key, null);
        // A missing key gives the default, which the getters create fresh on each call. A stored
        // null was saved as the JSON text null and comes back as null, not as the default.
        return json == null ? empty : gson.<T>fromJson(json, type);
    }

    public String getToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    public void setToken(Context context, String token) {
        // apply writes to disk in the background and reports nothing, but a later getToken in the
        // same process sees the new value at once.
        prefs(context).edit().putString(TOKEN, token).apply();
    }

    public int getPushSystemType(Context context) {
        // Gives 0 when no type was ever saved.
        return prefs(context).getInt(PUSH_SYSTEM_TYPE, 0);
    }

    public void setPushSystemType(Context context, int type) {
        prefs(context).edit().putInt(PUSH_SYSTEM_TYPE, type).apply();
    }

    public DeviceInfo getDeviceInfo(Context context) {
        return get(context, DEVICE_INFO, DeviceInfo.class, new DeviceInfo());
    }

    public void setDeviceInfo(Context context, DeviceInfo deviceInfo) {
        put(context, DEVICE_INFO, deviceInfo);
    }

    /** The device info last uploaded to the push server. */
    public DeviceInfo getInitDeviceInfo(Context context) {
        return get(context, INIT_DEVICE_INFO, DeviceInfo.class, new DeviceInfo());
    }

    public void setInitDeviceInfo(Context context, DeviceInfo deviceInfo) {
        put(context, INIT_DEVICE_INFO, deviceInfo);
    }

    public List<CertificateInfo> getPushCertInfo(Context context) {
        // The TypeToken keeps the element type that erasure removes from List, so Gson builds
        // CertificateInfo objects rather than generic maps.
        return get(context, CERT_INFO, new TypeToken<List<CertificateInfo>>() {}.getType(), new ArrayList<CertificateInfo>());
    }

    public void setPushCertInfo(Context context, List<CertificateInfo> certificates) {
        put(context, CERT_INFO, certificates);
    }

    public AppInfo getAppInfo(Context context) {
        return get(context, APP_INFO, AppInfo.class, new AppInfo());
    }

    public void setAppInfo(Context context, AppInfo appInfo) {
        put(context, APP_INFO, appInfo);
    }

    public boolean setGameInfo(Context context, GameInfo gameInfo) {
        return put(context, GAME_INFO, gameInfo);
    }
}
