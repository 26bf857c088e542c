/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css;

import com.brinera.css.common.CSSNativeGroupIF;
import com.brinera.css.common.CSSPrincipalIF;

import java.util.Map;

/** Groups kept by the service itself. Member lists take identities or names. */
public interface CSSDirectoryManagementAPIIF {
    /** A blank group to fill in and pass to addNativeGroup. */
    CSSNativeGroupIF getNativeGroupInstance(Map context, CSSPrincipalIF principal) throws CSSException;

    void addNativeGroup(Map context, CSSPrincipalIF principal, CSSNativeGroupIF group) throws CSSException;

    /** A copy of the group (looked up by identity, else by name) to change and pass to updateNativeGroup. */
    CSSNativeGroupIF getNativeGroupByIdentity(Map context, CSSPrincipalIF principal, String identity)
            throws CSSException;

    void updateNativeGroup(Map context, CSSPrincipalIF principal, CSSNativeGroupIF group) throws CSSException;
}
