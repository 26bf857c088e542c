package com.brinera.hbr.cache.impl;

import java.io.Serializable;
import java.util.Locale;

/**
 * A location name used as a cache key. The name is kept upper-cased, as in the UpperLocation
 * column, so lookups ignore case.
 */
public class Location implements Serializable
{
    static final long serialVersionUID = 8842650993161709263L;

    public String name;

    public Location()
    {
    }

    public Location(String name)
    {
        this.name = (name == null) ? null : name.toUpperCase(Locale.getDefault());
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj instanceof Location)
        {
            String other = ((Location)obj).name;
            return (name == null) ? (other == null) : name.equals(other);
        }
        return false;
    }

    public int hashCode()
    {
        return (name == null) ? 0 : name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
