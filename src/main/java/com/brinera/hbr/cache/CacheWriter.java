package com.brinera.hbr.cache;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** 
 * This provides some basic cache interface for writting objects to the storage mechanism when the cache is updted.
 * In this case this would be an object writer to a db.... but theoreticly you could have any platform.
 */
public abstract class CacheWriter
{
    public CacheWriter()
    {
        this((Class) null);
    }
    
    public CacheWriter(Class clazz)
    {
        cachedClass = clazz; 
    }
    
    public Class getCachedClass(){ return cachedClass; }
    private final Class cachedClass;
    
    public abstract void insertObject(Object object, Object[] args) throws Exception;
    public abstract void insertObject(Object object, String inTable, Object[] args) throws Exception;
    public abstract void insertObject(Object object, String inTable, Field[] inFields, Object[] args) throws Exception;
    
    public abstract void updateObject(Object object, Object[] args) throws Exception;
    public abstract void updateObject(Object object,Object[] args, Object[] whereargs) throws Exception;
    public abstract void updateObject(Object object, String inTable, Object[] args, Object[] whereargs) throws Exception;
    public abstract void updateObject(Object object, String inTable, Field[] inFields, Object[] args, Object[] whereArgs) throws Exception;
    
    public abstract void deleteObject(Object object, Object[] args)  throws Exception;
    public abstract void deleteObject(Object object, String inTable, Object[] args)  throws Exception;
    public abstract void deleteObject(Object object, String inTable, Field[] inFields, Object[] args) throws Exception;
    
    public abstract void writeCache(Object object, ArrayList list) throws Exception;
}
