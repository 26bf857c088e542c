/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** The user attribute a search filter matches. */
public final class UserFilterAttribute {
    /** The login name. */
    public static final UserFilterAttribute NAME = new UserFilterAttribute();

    private UserFilterAttribute() {
    }
}
