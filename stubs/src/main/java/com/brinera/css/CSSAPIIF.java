/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSUserIF;

import java.util.Map;

/**
 * Entry point of the directory service. The context maps are accepted and not read. A credentials
 * map key counts by its last dot-separated part, ignoring case: "token", or "username" and
 * "password".
 */
public interface CSSAPIIF {
    /** Checks a token or a user name and password; the user returned carries a fresh token. */
    CSSUserIF authenticate(Map credentials) throws CSSException;

    CSSUserProvisioningAPIIF getUserProvisioningAPI(Map context);

    CSSDirectoryManagementAPIIF getDirectoryManagementAPI(Map context);

    CSSMigrationAPIIF getMigrationAPI(Map context) throws CSSException;

    /** @return the user, or null when no user has that identity */
    CSSUserIF getUserByIdentity(Map context, String identity) throws CSSException;

    /** @return the group, or null when no group has that identity */
    CSSGroupIF getGroupByIdentity(Map context, String identity) throws CSSException;

    /** Users whose login name matches the pattern ("*" is any run of characters; case ignored). */
    CSSUserIF[] getUsers(Map context, String namePattern) throws CSSException;

    /** Groups whose name matches the pattern ("*" is any run of characters; case ignored). */
    CSSGroupIF[] getGroups(Map context, String namePattern) throws CSSException;
}
