/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.sync.impl;

/** An identity that the directory now holds under another identity. */
public class CSSUpdatedEntry {
    private final String identity;
    private final String updatedIdentity;

    public CSSUpdatedEntry(String identity, String updatedIdentity) {
        this.identity = identity;
        this.updatedIdentity = updatedIdentity;
    }

    public String getIdentity() {
        return identity;
    }

    public String getUpdatedIdentity() {
        return updatedIdentity;
    }

    public boolean isUser() {
        return updatedIdentity.endsWith("USER");
    }

    public boolean isGroup() {
        return updatedIdentity.endsWith("GROUP");
    }
}
