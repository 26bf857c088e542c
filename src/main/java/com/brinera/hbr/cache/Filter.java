package com.brinera.hbr.cache;

/**
 * A single-method predicate; any implementing class or lambda can serve.
 */
public interface Filter{

    /**
     * return true if the object matches the filter
     * return false otherwise
     */
    public boolean matches(Object obj);
}
