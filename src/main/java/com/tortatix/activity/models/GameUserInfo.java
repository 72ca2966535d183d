/*
 * Carries the player's identity and role as plain strings, each set through a setter that returns
 * the object so calls can be chained. The holder keeps the instance the game set, and the moments
 * client reads uid, serviceId and roleId from it as request fields. No field is checked or
 * required here; any of them may stay null.
 */
package com.tortatix.activity.models;

import java.util.Map;

/**
 * 游戏玩家身份, 由 ActivitySDK#setGameUserInfo 传入
 */
public class GameUserInfo {

    /**
     * Sent by the moments client as uid, with null turned into an empty string.
     */
    private String uid;
    /**
     * This is the value the moments client posts under the name serverId.
     */
    private String serviceId;
    private String serviceName;
    /**
     * Posted as roleId with each moments request.
     */
    private String roleId;
    private String roleName;
    /**
     * Level, VIP, charge and offline duration are held as strings, so callers format numbers
     * themselves.
     */
    private String roleLevel;
    private String roleVip;
    private String gender;
    private String occupation;
    private String userCharge;
    private String offlineDuration;
    private String sect;
    /**
     * token is not among the fields WMGameMoments posts.
     */
    private String token;
    private String appId;
    /**
     * Extra key-value pairs with no fixed meaning in this class; null until setExtendMap is
     * called.
     */
    private Map<String, String> extendMap;

    public String getUid() {
        return uid;
    }

    /**
     * Returning this lets a caller write new GameUserInfo().setUid(a).setRoleId(b) as one
     * expression.
     */
    public GameUserInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getServiceId() {
        return serviceId;
    }

    public GameUserInfo setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public GameUserInfo setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public GameUserInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public GameUserInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public GameUserInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public GameUserInfo setRoleVip(String roleVip) {
        this.roleVip = roleVip;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public GameUserInfo setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getOccupation() {
        return occupation;
    }

    public GameUserInfo setOccupation(String occupation) {
        this.occupation = occupation;
        return this;
    }

    public String getUserCharge() {
        return userCharge;
    }

    public GameUserInfo setUserCharge(String userCharge) {
        this.userCharge = userCharge;
        return this;
    }

    public String getOfflineDuration() {
        return offlineDuration;
    }

    public GameUserInfo setOfflineDuration(String offlineDuration) {
        this.offlineDuration = offlineDuration;
        return this;
    }

    public String getSect() {
        return sect;
    }

    public GameUserInfo setSect(String sect) {
        this.sect = sect;
        return this;
    }

    public String getToken() {
        return token;
    }

    public GameUserInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public GameUserInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Map<String, String> getExtendMap() {
        return extendMap;
    }

    /**
     * The map is stored as passed, not copied, so later changes the caller makes to it show up
     * here.
     */
    public GameUserInfo setExtendMap(Map<String, String> extendMap) {
        this.extendMap = extendMap;
        return this;
    }

    /**
     * Lists every field for logging; an unset field prints as null.
     */
    @Override
    public String toString() {
        return "GameUserInfo{" +
                "uid=" + uid +
                ", serviceId=" + serviceId +
                ", serviceName=" + serviceName +
                ", roleId=" + roleId +
                ", roleName=" + roleName +
                ", roleLevel=" + roleLevel +
                ", roleVip=" + roleVip +
                ", gender=" + gender +
                ", occupation=" + occupation +
                ", userCharge=" + userCharge +
                ", offlineDuration=" + offlineDuration +
                ", sect=" + sect +
                ", token=" + token +
                ", appId=" + appId +
                ", extendMap=" + extendMap +
                "}";
    }
}
