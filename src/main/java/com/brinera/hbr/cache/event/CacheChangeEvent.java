package com.brinera.hbr.cache.event;

import java.sql.Timestamp;

/**
 * One change to a cached object: the action ("add", "delete" or "update"), the cache it belongs
 * to, the class of the cached object, the changed object and its key. Either the object or the
 * key may be null, and so may the class when it cannot be loaded here.
 */
public class CacheChangeEvent
{
    public static final String ADD = "add";
    public static final String DELETE = "delete";
    public static final String UPDATE = "update";

    private final String cacheName;
    private final Class sourceClass;
    private final Object sourceObject;
    private final Object keyDef;
    private String action = "";
    private Timestamp timestamp = null;

    /**
     * The int and boolean arguments are not read.
     */
    public CacheChangeEvent(String cacheName, Class cls, Object sourceObject, int type, Object keyDef, boolean notify)
    {
        // A null name is kept as "", which marks an event meant only for listeners.
        this.cacheName = (cacheName == null) ? "" : cacheName;
        this.sourceClass = cls;
        this.sourceObject = sourceObject;
        this.keyDef = keyDef;
    }

    public String getCacheName() { return cacheName; }

    public Class getSourceAsClass() { return sourceClass; }

    public Object getSourceObject() { return sourceObject; }

    public Object getKeyDef() { return keyDef; }

    public void setAction(String action) { this.action = action; }

    public String getActionString() { return action; }

    public void setTimestamp(Timestamp timestamp) { this.timestamp = timestamp; }

    public boolean wasCreated() { return ADD.equals(action); }

    public boolean wasDeleted() { return DELETE.equals(action); }

    public boolean wasModified() { return UPDATE.equals(action); }

    public String toString()
    {
        return "Action: " + action + " Cache: " + cacheName + " Time: " + timestamp;
    }
}
