/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** A role, by identity. */
public interface CSSRoleLWIF {
    String getRoleIdentity();
}
