package com.brinera.hbr.cache.impl;

import java.io.Serializable;

/**
 * An int id used as a cache key. Each subclass is a distinct key type, and keys of different
 * classes are never equal, so RuleID(5) does not match MacroID(5).
 */
public class IDKey implements Serializable
{
    static final long serialVersionUID = 3417846027368193164L;

    public int id;

    public IDKey()
    {
    }

    public IDKey(int id)
    {
        this.id = id;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        return ((IDKey)obj).id == id;
    }

    public int hashCode()
    {
        return id;
    }

    public String toString()
    {
        return "" + id;
    }
}
