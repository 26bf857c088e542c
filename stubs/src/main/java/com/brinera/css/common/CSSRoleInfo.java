/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** An application id with role identities, as a query condition. */
public class CSSRoleInfo {
    private final String appId;
    private final String[] roleIdentities;

    public CSSRoleInfo(String appId, String[] roleIdentities) {
        this.appId = appId;
        this.roleIdentities = roleIdentities;
    }

    public String getAppId() {
        return appId;
    }

    public String[] getRoleIdentities() {
        return roleIdentities;
    }
}
