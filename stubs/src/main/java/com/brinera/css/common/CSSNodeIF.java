/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

import com.brinera.css.CSSException;

/** A user or group in the membership graph. */
public interface CSSNodeIF {
    String getIdentity();

    String getName();

    /** "USER" or "GROUP". */
    String getType();

    String getDescription();

    /** The direct members of a group (users and groups); null for a user or an empty group. */
    CSSNodeIF[] getNextLevel() throws CSSException;
}
