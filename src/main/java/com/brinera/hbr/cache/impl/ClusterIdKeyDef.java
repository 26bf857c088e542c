package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

/**
 * Keys objects by cluster id wrapped in ClusterID, read through getClusterID or the clusterID
 * field. A negative id gives no key.
 */
public class ClusterIdKeyDef extends AbstractCachedObjectIdKeyDef
{
	public static ClusterIdKeyDef KEYDEF = new ClusterIdKeyDef(true);
	public static ClusterIdKeyDef NKEYDEF = new ClusterIdKeyDef(false);

	public ClusterIdKeyDef(boolean unique)
	{
		super("getClusterID", "clusterID");
		super.setUnique(unique);
	}

	public Object createKey(Object obj)
	{
		int id = super.getID(obj);
		if (id >= 0)
			return new ClusterID(id);
		return null;
	}

	public boolean isValidKey(Object key)
	{
		return key instanceof ClusterID;
	}
}
