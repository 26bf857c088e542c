/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** One user or group with its roles in an application. */
public interface CSSEntryIF {
    String getEntryIdentity();

    String getEntryName();

    /** "USER" or "GROUP". */
    String getEntryType();

    String getEmail();

    String getDescription();

    CSSRoleLWIF[] getRoles();
}
