/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

import com.brinera.css.CSSException;

/** A group of the directory. Identities end in "GROUP". */
public interface CSSGroupIF {
    String getName();

    String getIdentity();

    String getDescription();

    /** Identities of the groups holding this group; all ancestors when allLevels is true, else direct parents. */
    String[] getGroupList(CSSPrincipalIF principal, boolean allLevels) throws CSSException;
}
