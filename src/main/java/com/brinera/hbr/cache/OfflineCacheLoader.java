package com.brinera.hbr.cache;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * An implementation of the CacheLoader that does not load anything.
 */
public class OfflineCacheLoader extends CacheLoader{


    /**
     * Both load methods always throw UnsupportedOperationException. This loader holds only the
     * cached class and the fields it was given.
     */
    protected Field[] fields = null;

    protected GenericCache cache; //holds a reference to the cache while it is loading objects


    public OfflineCacheLoader(Class cl, Field[] fl){
        super(cl);
        fields = fl;        
    }

    /*
        Loading is not supported by this loader.
     */
    public ArrayList loadObjects(GenericCache cache) throws UnsupportedOperationException, Exception{
        throw new UnsupportedOperationException();
    }

    public Object loadObject(Object obj) throws UnsupportedOperationException, Exception{
        throw new UnsupportedOperationException();
    }

}
