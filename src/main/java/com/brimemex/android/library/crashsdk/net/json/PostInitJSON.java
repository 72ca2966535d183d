/*
 * Collects the init request body through setters alone: nothing in the class reads a value back,
 * so values leave the object only when it is serialized. An unset String field stays null and an
 * unset number stays 0, so the caller decides which keys carry values. Several keys share their
 * names with the environment JSON that CrashEnvironment builds.
 */
package com.brimemex.android.library.crashsdk.net.json;

/**
 * Body of the init request (/start); the field names are the JSON keys.
 */
public class PostInitJSON {

    /**
     * Every field is private with no getter; renaming one renames its JSON key.
     */
    private String appId;
    private long timestamp;
    private int timeZone;
    /**
     * The name equals CrashKeys.SDK_VERSION, the key the running environment stores the SDK
     * version under.
     */
    private String sdkVersion;
    private String packageName;
    /**
     * Same key as CrashKeys.APP_VERSION; the running environment builds that value as versionName
     * plus versionCode in parentheses, so 1.4 and 14 give 1.4(14).
     */
    private String appVersion;
    private String channel;
    private String subChannel;
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    /**
     * Same key as CrashKeys.DEVICE_SYS, which the running environment fills with
     * Build.VERSION.RELEASE.
     */
    private String deviceSys;
    private String deviceName;
    private String deviceIp;
    private String diskTotal;
    private String diskFree;
    private String ramTotal;
    private String ramFree;
    private String batteryFree;
    /**
     * Named like the crash environment's key, where 1 means portrait and 2 any other orientation;
     * left unset it is 0.
     */
    private int orientation;
    private String screenResolution;
    private String language;
    private String country;
    private String osType;
    private String arch;
    /**
     * DeviceUtils.getNetType gives the active network's type name, or NONE when nothing is
     * connected.
     */
    private String netType;
    /**
     * An int, 0 when unset, while DeviceUtils.isRoot reports a boolean, so any conversion happens
     * in the caller.
     */
    private int root;
    private String rom;
    /**
     * By UserStrategy's description the app key salts the body signature; here it is stored and
     * serialized like any other field.
     */
    private String sign;

    /**
     * Each setter only stores its argument: no checks, so null or empty input goes out as given.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDiskTotal(String diskTotal) {
        this.diskTotal = diskTotal;
    }

    public void setDiskFree(String diskFree) {
        this.diskFree = diskFree;
    }

    public void setRamTotal(String ramTotal) {
        this.ramTotal = ramTotal;
    }

    public void setRamFree(String ramFree) {
        this.ramFree = ramFree;
    }

    public void setBatteryFree(String batteryFree) {
        this.batteryFree = batteryFree;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
