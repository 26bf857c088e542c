/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

import com.brinera.css.common.CSSAppEntryIF;
import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.css.common.CSSRoleInfo;
import com.brinera.css.common.CSSUserIF;
import com.brinera.css.common.GroupSearchFilter;
import com.brinera.css.common.UserSearchFilter;

import java.util.Map;

/**
 * Role grants per application id. Where a boolean "inherited" is taken, true adds what a user or
 * group gets through the groups it belongs to, at any depth.
 */
public interface CSSUserProvisioningAPIIF {
    String[] getRolesForUserInApplication(Map context, CSSPrincipalIF principal, String userIdentity,
            String appId, boolean inherited) throws CSSException;

    String[] getRolesForGroupInApplication(Map context, CSSPrincipalIF principal, String groupIdentity,
            String appId, boolean inherited) throws CSSException;

    /** Grants the roles to the user or group (identity, else name); replace drops its earlier roles in the app. */
    void setRolesList(Map context, CSSPrincipalIF principal, String identity, String[] roles, String appId,
            boolean replace) throws CSSException;

    /** Users holding any role in the app, directly or through a group, whose login name matches the filter. */
    CSSUserIF[] getAllProvisionedUsersInApp(Map context, CSSPrincipalIF principal, String nameFilter,
            String accessType, String appId) throws CSSException;

    /**
     * One entry per app id (app id null when the app is unknown). search is one identity, or a
     * marker ending in ".all" for every user and group provisioned in the app.
     */
    CSSAppEntryIF[] getRolesListForEntry(Map context, CSSPrincipalIF principal, String search, String[] appIds,
            boolean inherited) throws CSSException;

    /** As getRolesListForEntry, for the given identities. */
    CSSAppEntryIF[] getRolesListForEntries(Map context, CSSPrincipalIF principal, String[] identities,
            String[] appIds, boolean inherited) throws CSSException;

    /** Users holding one of the listed roles (any role when none are listed) in one of the apps. */
    CSSUserIF[] getAllProvisionedUsersInApps(Map context, CSSPrincipalIF principal, UserSearchFilter filter,
            CSSRoleInfo[] roles, String accessType) throws CSSException;

    /** Groups holding one of the listed roles (any role when none are listed) in one of the apps. */
    CSSGroupIF[] getAllProvisionedGroupsInApps(Map context, CSSPrincipalIF principal, GroupSearchFilter filter,
            CSSRoleInfo[] roles, String accessType) throws CSSException;
}
