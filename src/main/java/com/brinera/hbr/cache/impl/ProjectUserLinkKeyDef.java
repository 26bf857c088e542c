/*
 * Derives the unique ProjectUserLinkKey for a bean from its project id and user string.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class ProjectUserLinkKeyDef extends AbstractCachedObjectKeyDef
{
	public static ProjectUserLinkKeyDef KEYDEF = new ProjectUserLinkKeyDef();

	public ProjectUserLinkKeyDef()
	{
	}

	public Object createKey(Object bean)
	{
		ProjectUserLinkKey ret = null;
		int projID = ProjectIdKeyDef.KEYDEF.getID(bean);
		String user = UserIdKeyDef.KEYDEF.getString(bean);
		
		// A negative project id or a null user gives no key, so the bean gets no pair entry.
		if (projID >= 0 && user != null)
			ret =  new ProjectUserLinkKey(user, projID);
		return ret;
	}

	public boolean isValidKey(Object key)
	{
		return (key instanceof ProjectUserLinkKey);
	}
}
