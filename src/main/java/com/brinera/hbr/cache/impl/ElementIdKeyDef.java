/*
 * Builds ElementID keys from an element id that the base class gets through the getElementID and
 * elementID names; a negative id gives a null key. KEYDEF is unique and NKEYDEF is not.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class ElementIdKeyDef extends AbstractCachedObjectIdKeyDef
{
    /** Convenience instances. */
    public static ElementIdKeyDef KEYDEF = new ElementIdKeyDef(true);
    public static ElementIdKeyDef NKEYDEF = new ElementIdKeyDef(false);

    // constructor
    public ElementIdKeyDef(boolean unique)
    {
        super("getElementID","elementID");
        super.setUnique(unique);
    }

    // overwrite
    public Object createKey(Object obj)
    {
        // default
        Object key = null;

        // get value
        int id = super.getID(obj);

        // create compound key
        if (id >= 0)
            key = new ElementID(id);

        // return
        return key;
    }

    // overwrite
    public boolean isValidKey(Object key)
    {
        // Only ElementID keys are valid, matching what createKey returns.
        return (key instanceof ElementID);
    }

}
