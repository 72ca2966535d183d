/*
 * Carries four device strings sent to the push server and compares them by value, so two snapshots
 * with the same values match as keys in sets and maps.
 */
package com.tortatix.push.bean;

import java.util.Objects;

/** Device snapshot sent to the push server. Equal when all four values are. */
public class DeviceInfo {
    private String deviceId;
    private String deviceName;
    private String sysVersion;
    private String resolution;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) o;
        // Objects.equals counts two nulls as equal, so fields left unset match each other.
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(deviceName, other.deviceName)
                && Objects.equals(sysVersion, other.sysVersion) && Objects.equals(resolution, other.resolution);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal snapshots always give equal
        // hashes.
        return Objects.hash(deviceId, deviceName, sysVersion, resolution);
    }
}
