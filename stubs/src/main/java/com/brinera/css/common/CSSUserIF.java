/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

import com.brinera.css.CSSException;

/** A user of the directory. Identities end in "USER". */
public interface CSSUserIF {
    String getIdentity();

    String getLoginName();

    CSSPrincipalIF getPrincipal();

    /** Identities of the groups holding this user; all ancestors when allLevels is true, else direct parents. */
    String[] getGroupsList(CSSPrincipalIF principal, boolean allLevels) throws CSSException;

    String[] getEmailAddress();

    String getDescription();

    /** The token handed out by authenticate, else null. */
    String getToken();
}
