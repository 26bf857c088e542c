/*
 * Derives the unique ProjectObjectLinkID key for a link bean by reading its three ids through the
 * project, object and object-type key defs.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class ProjectObjectLinkIdKeyDef extends AbstractCachedObjectKeyDef
{
	public static ProjectObjectLinkIdKeyDef KEYDEF = new ProjectObjectLinkIdKeyDef();

	public ProjectObjectLinkIdKeyDef()
	{
		super();
	}

	public Object createKey(Object bean)
	{
		// Each id is read through the shared KEYDEF instance of its own key def, so the accessor
		// names live in one place.
		int projID = ProjectIdKeyDef.KEYDEF.getID(bean);
		int objID = ObjectIdKeyDef.KEYDEF.getID(bean);
		int typeID = ObjectTypeIdKeyDef.KEYDEF.getID(bean);
		// If any id is negative there is no key, and the bean gets no unique triple entry.
		if (projID >= 0 && objID >= 0 && typeID >= 0)
			return new ProjectObjectLinkID(projID, objID, typeID);
		return null;
	}

	public boolean isValidKey(Object key)
	{
		return (key instanceof ProjectObjectLinkID);
	}
}
