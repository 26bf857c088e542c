package com.brinera.hbr.cache.impl;

/**
 * A distinct key type so cluster ids are not confused with location ids.
 */
public class ClusterID extends IDKey
{
    static final long serialVersionUID = -7301187646287034518L;

    public ClusterID()
    {
        super();
    }

    public ClusterID(int id)
    {
        super(id);
    }
}
