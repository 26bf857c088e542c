/*
 * Wraps an id string, which may be null, as a hash key: two keys are equal when both ids are null
 * or both are equal strings.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

/**
 * A user id string used as a cache key.
 */
public class UserID implements Serializable
{
    static final long serialVersionUID = -2306129845516297514L;

    public String id;

    public UserID()
    {
    }

    public UserID(String id)
    {
        this.id = id;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj instanceof UserID)
        {
            String other = ((UserID)obj).id;
            return (id == null) ? (other == null) : id.equals(other);
        }
        return false;
    }

    public int hashCode()
    {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return (id == null) ? 0 : id.hashCode();
    }

    public String toString()
    {
        return id;
    }
}
