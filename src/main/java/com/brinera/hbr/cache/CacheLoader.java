package com.brinera.hbr.cache;

import java.util.ArrayList;

/** 
 * This provides some basic cache interface for loading objects into the cache from the storage mechanism.
 * 
 */
public abstract class CacheLoader
{
    private final Class cachedClass;
    
    public CacheLoader(Class classOfClass)
    {
        cachedClass = classOfClass;
    }
    
    public Class getCachedClass() { return cachedClass; }
    
    public abstract ArrayList loadObjects(GenericCache cache) throws UnsupportedOperationException, Exception;
    public abstract Object    loadObject(Object key) throws UnsupportedOperationException, Exception;
}
