package com.brinera.hbr.cache.event;

/**
 * Receives cache change events; GenericCache implements it to apply changes made by other
 * servers.
 */
public interface CacheChangeEventListener
{
    public void changeEventOccured(CacheChangeEvent evt);
}
