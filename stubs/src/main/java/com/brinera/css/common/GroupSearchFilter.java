/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** Matches groups by an attribute (the name is the only one) against a pattern ("*" is any run of characters; case ignored). */
public class GroupSearchFilter {
    private final String pattern;

    public GroupSearchFilter(GroupFilterAttribute attribute, String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
