/*
 * Builds the request bodies for the init and upload calls. generatePostInitJSON fills a
 * PostInitJSON from the user strategy, package info, Build fields, device and system utilities,
 * and the display. generatePostUploadJSON fills a PostUploadJSON the same way, first loading
 * crash-time values from an environment file when one is given. Both compute sign over the filled
 * fields as their last step, and the String variants serialise the result with a Moshi adapter.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.brimemex.android.library.crashsdk.config.keys.CrashKeys;
import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.utils.DeviceUtils;
import com.brimemex.android.library.crashsdk.utils.EnvironmentUtils;
import com.brimemex.android.library.crashsdk.utils.HashUtils;
import com.brimemex.android.library.crashsdk.utils.IpUtils;
import com.brimemex.android.library.crashsdk.utils.SystemInfoUtils;
import com.brimemex.android.library.crashsdk.net.json.PostInitJSON;
import com.brimemex.android.library.crashsdk.net.json.PostUploadJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * @Description : 构建初始化时的json
 */
public final class JSONAPI {

    private static Logger LOG = Logger.getLogger(JSONAPI.class.getName());

    /**
     * generatePostInitJSON
     * @param context context
     * @return PostInitJSON
     */
    public static PostInitJSON generatePostInitJSON(Context context) {
        PostInitJSON postInitJSON = null;
        try {
            postInitJSON = new PostInitJSON();

            // CrashCore.sUserStrategy must already be set, since its getters are called directly.
            postInitJSON.setAppId(CrashCore.sUserStrategy.getAppID());
            // Timestamps are whole seconds since the epoch.
            postInitJSON.setTimestamp(System.currentTimeMillis() / 1000);
            // The zone offset is sent in whole hours, truncated toward zero: +5:30 gives 19800000
            // / 3600000 = 5, and -3:30 gives -3.
            postInitJSON.setTimeZone((int) (TimeZone.getDefault()
                .getOffset(System.currentTimeMillis()) / DateUtils.HOUR_IN_MILLIS));

            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);

            postInitJSON.setSdkVersion("1.7.2-beta");
            postInitJSON.setPackageName(packageInfo.packageName);
            // The version is sent as name(code), e.g. 2.1(21).
            postInitJSON.setAppVersion(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
            postInitJSON.setChannel(CrashCore.sUserStrategy.getAppChannel());
            postInitJSON.setSubChannel(CrashCore.sUserStrategy.getAppSubChannel());

            postInitJSON.setDeviceId(DeviceUtils.getDeviceId(context));
            // The device name repeats Build.MODEL, the same value as the device model.
            postInitJSON.setDeviceType(Build.BRAND);
            postInitJSON.setDeviceModel(Build.MODEL);
            postInitJSON.setDeviceSys(Build.VERSION.RELEASE);
            postInitJSON.setDeviceName(Build.MODEL);
            postInitJSON.setDeviceIp(IpUtils.getIp());

            postInitJSON.setDiskTotal(SystemInfoUtils.getDiskTotal());
            postInitJSON.setDiskFree(SystemInfoUtils.getDiskFree());
            postInitJSON.setRamTotal(SystemInfoUtils.getRamTotal(context));
            postInitJSON.setRamFree(SystemInfoUtils.getRamFree(context));
            postInitJSON.setBatteryFree(SystemInfoUtils.getBatteryFree(context));

            // Portrait is sent as 1; landscape and any other orientation are sent as 2.
            postInitJSON.setOrientation(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            // The resolution is width*height in pixels, e.g. 1080*2340.
            postInitJSON.setScreenResolution(outMetrics.widthPixels + "*" + outMetrics.heightPixels);
            postInitJSON.setLanguage(Locale.getDefault().getLanguage());
            postInitJSON.setCountry(Locale.getDefault().getCountry());
            postInitJSON.setOsType("android");
            postInitJSON.setArch(Build.CPU_ABI);
            postInitJSON.setNetType(DeviceUtils.getNetType(context));
            postInitJSON.setRoot(DeviceUtils.isRoot() ? 1 : 0);
            postInitJSON.setRom(DeviceUtils.getRom());
            // sign is set last, so it covers every field set above.
            postInitJSON.setSign(sign(postInitJSON));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package stops filling at getPackageInfo, leaving the later fields and sign
            // unset; the object is still logged and returned.
            e.printStackTrace();
        }
        // A new Moshi and adapter are built on each call, and the JSON here is only logged.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostInitJSON> adapter = moshi.adapter(PostInitJSON.class);
        LOG.info("PostInitJSON：" + adapter.toJson(postInitJSON));
        return postInitJSON;
    }

    public static String generatePostInitJSON2String(PostInitJSON json) {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostInitJSON> adapter = moshi.adapter(PostInitJSON.class);
        LOG.info("/Init.Body.JSON：" + adapter.toJson(json));
        // The same object is serialised twice, once for the log and once for the return value.
        return adapter.toJson(json);
    }

    /**
     * generatePostUploadJSON
     * @param context context
     * @param crashType crashType
     * @param infos infos
     * @return PostUploadJSON
     */
    public static PostUploadJSON generatePostUploadJSON(Context context, final int crashType,
                                    final Map<String, Object> infos) {
        PostUploadJSON uploadJSON = null;
        try {
            uploadJSON = new PostUploadJSON();
            // Crash-time values are loaded only when infos has an envFile entry, which must be a
            // File; otherwise those fields stay unset.
            if (infos.containsKey("envFile")) {
                File envFile = (File) infos.get("envFile");
                generateUploadParamFromDisk(envFile, uploadJSON);
            }
            uploadJSON.setAppId(CrashCore.sUserStrategy.getAppID());
            uploadJSON.setTimestamp(System.currentTimeMillis() / 1000);
            uploadJSON.setCrashType(crashType);
            uploadJSON.setTimeZone((int) (TimeZone.getDefault()
                .getOffset(System.currentTimeMillis()) / DateUtils.HOUR_IN_MILLIS));
            // guid, cosFileUrl and extraFilePath are cast to String. A missing key gives null,
            // which sign then skips.
            uploadJSON.setGuid((String) infos.get("guid"));
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            uploadJSON.setPackageName(packageInfo.packageName);
            uploadJSON.setChannel(CrashCore.sUserStrategy.getAppChannel());
            uploadJSON.setSubChannel(CrashCore.sUserStrategy.getAppSubChannel());

            uploadJSON.setDeviceId(DeviceUtils.getDeviceId(context));
            uploadJSON.setDeviceType(Build.BRAND);
            uploadJSON.setDeviceModel(Build.MODEL);
            uploadJSON.setDeviceName(Build.MODEL);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            uploadJSON.setScreenResolution(outMetrics.widthPixels + "*" + outMetrics.heightPixels);
            uploadJSON.setOsType("android");
            uploadJSON.setArch(Build.CPU_ABI);
            uploadJSON.setRoot(DeviceUtils.isRoot() ? 1 : 0);
            uploadJSON.setRom(DeviceUtils.getRom());

            uploadJSON.setCosFileUrl((String) infos.get("cosFileUrl"));
            uploadJSON.setExtraFilePath((String) infos.get("extraFilePath"));

            // The upload body is signed last, after every field, including those read from the env
            // file.
            uploadJSON.setSign(sign(uploadJSON));

            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<PostUploadJSON> adapter = moshi.adapter(PostUploadJSON.class);
            LOG.info("PostUploadJSON：" + adapter.toJson(uploadJSON));
        } catch (PackageManager.NameNotFoundException e) {
            // On a missing package, the partly filled object is returned unsigned.
            e.printStackTrace();
        }
        return uploadJSON;
    }

    public static String generatePostUploadJSON2String(Context context, final int crashType,
                                                       final Map<String, Object> infos) {
        final PostUploadJSON json = JSONAPI.generatePostUploadJSON(context, crashType, infos);
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostUploadJSON> adapter = moshi.adapter(PostUploadJSON.class);
        return adapter.toJson(json);
    }

    /**
     * @param envFile 环境数据文件
     * @param postUploadJSON post param
     */
    private static void generateUploadParamFromDisk(final File envFile, PostUploadJSON postUploadJSON) {
        // Missing keys fall back to the org.json defaults: optLong and optInt give 0, and
        // optString gives an empty string.
        JSONObject envDataJson = EnvironmentUtils.readEnvironment(envFile);
        postUploadJSON.setCrashTimestamp(envDataJson.optLong("crashTimestamp"));
        postUploadJSON.setProcessUpTime(envDataJson.optLong("processUpTime"));
        postUploadJSON.setExtraInfo(envDataJson.optString("extraInfo"));
        postUploadJSON.setDiskTotal(envDataJson.optString("diskTotal"));
        postUploadJSON.setDiskFree(envDataJson.optString("diskFree"));
        postUploadJSON.setRamTotal(envDataJson.optString("ramTotal"));
        postUploadJSON.setRamFree(envDataJson.optString("ramFree"));
        postUploadJSON.setRamUsage(envDataJson.optString("ramUsage"));
        postUploadJSON.setBatteryFree(envDataJson.optString("batteryFree"));
        postUploadJSON.setOrientation(envDataJson.optInt("orientation"));
        postUploadJSON.setLanguage(envDataJson.optString("language"));
        postUploadJSON.setCountry(envDataJson.optString("country"));
        postUploadJSON.setNetType(envDataJson.optString("netType"));
        postUploadJSON.setDeviceIp(envDataJson.optString("deviceIp"));
        postUploadJSON.setLogcat(envDataJson.optString("logcat"));
        // The SDK, app and system versions come from the file here, unlike init, which takes them
        // from the package and Build values.
        postUploadJSON.setSdkVersion(envDataJson.optString(CrashKeys.SDK_VERSION));
        postUploadJSON.setAppVersion(envDataJson.optString(CrashKeys.APP_VERSION));
        postUploadJSON.setDeviceSys(envDataJson.optString(CrashKeys.DEVICE_SYS));
    }

    /**
     * sign
     * @param object 待签名的数据
     * @return 签名
     */
    private static synchronized String sign(Object object) {
        String sign = null;
        try {
            // A TreeMap keeps field names sorted, so values join in alphabetical order of their
            // names. For example, appId=a and timestamp=5 give a5 before the app key is added.
            final Map<String, String> fillFieldMap = new TreeMap<>();
            Class clz = object.getClass();
            // Only fields declared on the object's own class are read, not inherited ones, and
            // null fields are skipped.
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.get(object) != null) {
                    fillFieldMap.put(field.getName(), String.valueOf(field.get(object)));
                }
            }
            // These fields never enter the signature; sign itself is excluded so that an existing
            // value cannot feed back into it.
            fillFieldMap.remove("$change");
            fillFieldMap.remove("serialVersionUID");
            fillFieldMap.remove("sign");
            fillFieldMap.remove("logcat");
            StringBuilder signBuilder = new StringBuilder();

            for (Map.Entry<String,String> entry : fillFieldMap.entrySet()) {
                signBuilder.append(entry.getValue());
                LOG.info(entry.getKey() + " = " + entry.getValue());
            }
            LOG.info("start sign = " + signBuilder.toString());
            // The app key is appended after the field values, and the whole string is hashed by
            // HashUtils.hash.
            signBuilder.append(CrashCore.sUserStrategy.getAppKEY());
            sign = HashUtils.hash(signBuilder.toString());
            LOG.info("end sign = " + sign);
        } catch (IllegalAccessException e) {
            // If a field cannot be read, null is returned as the signature.
            e.printStackTrace();
        }
        return sign;
    }
}
