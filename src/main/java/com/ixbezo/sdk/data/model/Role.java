/*
 * A plain holder for the game's current role, sent through IxbeZoTracking.trackRole after login.
 * Every field, levels included, is a string, so a level of 1 is passed as "1" and nothing checks
 * its format.
 */
package com.ixbezo.sdk.data.model;

/**
 * The game's current role, reported with IxbeZoTracking.trackRole.
 */
public class Role {

    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String roleLevel;
    private String roleVipLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }
}
