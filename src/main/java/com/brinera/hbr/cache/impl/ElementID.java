/*
 * IDKey subtype for element ids, the key type that ElementIdKeyDef creates and accepts.
 */
package com.brinera.hbr.cache.impl;

public class ElementID extends IDKey
{
    static final long serialVersionUID = 2115805152019820021L;

    public ElementID ()
    {
        super();
    }

    public ElementID (int id)
    {
        super(id);
    }

}
