/*
 * IDKey subtype for location ids, the key type that LocationIdKeyDef creates and accepts.
 */
package com.brinera.hbr.cache.impl;

public class LocationID extends IDKey
{
    static final long serialVersionUID = 4885367723400174046L;

    public LocationID()
    {
        super();
    }

    public LocationID(int id)
    {
        super(id);
    }

}
