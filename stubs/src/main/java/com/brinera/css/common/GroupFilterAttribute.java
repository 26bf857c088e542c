/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** The group attribute a search filter matches. */
public final class GroupFilterAttribute {
    /** The group name. */
    public static final GroupFilterAttribute GROUPNAME = new GroupFilterAttribute();

    private GroupFilterAttribute() {
    }
}
