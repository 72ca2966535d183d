/*
 * Read-only holder for one role on a server; its four string fields have getters only, and nothing
 * here sets them.
 */
package com.tortatix.activity.redeem;

/**
 * 服务器上的一个角色
 */
public class RoleBean {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }
}
