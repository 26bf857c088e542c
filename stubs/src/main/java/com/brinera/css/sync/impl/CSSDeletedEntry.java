/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.sync.impl;

/** An identity that the directory no longer holds. */
public class CSSDeletedEntry {
    private final String identity;

    public CSSDeletedEntry(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
