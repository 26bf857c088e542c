/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** A group kept by the service, being built or changed. Lists take identities or names. */
public interface CSSNativeGroupIF {
    void setName(String name);

    /** Sets (replace true) or adds to the child groups. */
    void setGroupList(String[] groups, boolean replace);

    /** Sets (replace true) or adds to the member users. */
    void setUserList(String[] users, boolean replace);
}
