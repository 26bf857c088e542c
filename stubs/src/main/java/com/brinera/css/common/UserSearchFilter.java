/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

/** Matches users by an attribute (the name is the only one) against a pattern ("*" is any run of characters; case ignored). */
public class UserSearchFilter {
    private final String pattern;

    public UserSearchFilter(UserFilterAttribute attribute, String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
