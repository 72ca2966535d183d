/*
 * Read-only moments profile of a player: uid, role and server ids, the moment count, and the id
 * and time of the latest moment.
 */
package com.tortatix.activity.bean.open;

/**
 * 朋友圈个人信息: the player's moments profile as the service keeps it.
 */
public class MomentUserInfo {

    private String uid;
    private String roleId;
    private String serverId;
    /**
     * An int defaulting to 0 when the reply leaves it out, as lastPublishTime does.
     */
    private int momentCount;
    private String lastMomentId;
    private long lastPublishTime;

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getMomentCount() {
        return momentCount;
    }

    public String getLastMomentId() {
        return lastMomentId;
    }

    public long getLastPublishTime() {
        return lastPublishTime;
    }
}
