/* Stand-in for the security directory service API (com.brinera.css): a small in-process replacement for this project's tests and runs. */
package com.brinera.css.common;

import com.brinera.css.CSSException;
import com.brinera.css.CSSSystem;
import com.brinera.css.impl.CSSDirectory;

import java.io.Serializable;

/** A serializable user or group node; the members of a group are read from the directory when asked. */
public class CSSNodeImpl implements CSSNodeIF, Serializable {
    private static final long serialVersionUID = 1L;

    private final String identity;
    private String name;
    private String description;
    private String type;

    public CSSNodeImpl(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailAddress(String emailAddress) {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CSSNodeIF[] getNextLevel() throws CSSException {
        return ((CSSDirectory) CSSSystem.getInstance().getCSSAPI()).getMemberNodes(identity);
    }
}
