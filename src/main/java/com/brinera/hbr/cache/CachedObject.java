package com.brinera.hbr.cache;

/** 
 * This object support the ability to take a byte array and translate it to an object.
 * 
 */
public interface CachedObject
{
    public Object createObject(byte[] str);
    public byte[] toBytes();
    public int getId();
}
