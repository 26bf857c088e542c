/*
 * Builds ProjectID cache keys from a bean's project id, which the base class reads by the names
 * getProjectID and projectID; KEYDEF is built as unique and NKEYDEF as non-unique.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class ProjectIdKeyDef extends AbstractCachedObjectIdKeyDef
{
	public static ProjectIdKeyDef KEYDEF = new ProjectIdKeyDef(true);
	public static ProjectIdKeyDef NKEYDEF = new ProjectIdKeyDef(false);

	public ProjectIdKeyDef(boolean unique)
	{
		super("getProjectID", "projectID");
		setUnique(unique);
	}

	public Object createKey(Object bean)
	{
		int id = super.getID(bean);
		// A negative id produces no key, so such a bean is not indexed under a ProjectID.
		if (id >= 0)
			return new ProjectID(id);
		return null;
	}
	public boolean isValidKey(Object key)
	{
		if (key instanceof ProjectID)
			return true;
		return false;
	}
}
