package com.brinera.hbr.api;

import com.brinera.hbr.beans.SecurityCoreBean;

/**
 * Wraps a SecurityCoreBean and tracks whether it has been changed.
 */
public class SecurityCore
{
	private SecurityCoreBean core;

	/**
	 * Every setter, including setCore, marks the object dirty. Building it from a bean does not.
	 */
	private boolean dirty = false;

	public SecurityCore()
	{
		super();
	}

	public SecurityCore(SecurityCoreBean core)
	{
		this.core = core;
	}

	public SecurityCoreBean getCore()
	{
		return core;
	}

	public void setCore(SecurityCoreBean core)
	{
		this.core = core;
		dirty = true;
	}

	/**
	 * Equality is delegated to the bean's isEqual. This does not override equals. A Core (a
	 * repository object) is never equal to a user, group or role.
	 */
	public boolean isEqual(Object obj)
	{
		if (obj == null)
			return false;

		if (obj instanceof SecurityCore)
			return this.core.isEqual(((SecurityCore) obj).getCore());

		else if (obj instanceof Core)
			return false;

		return false;
	}

	public String getID()
	{
		return core.getId();
	}

	public String getName()
	{
		return core.getName();
	}

	public String getDescription()
	{
		return core.getDescription();
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setID(String ID)
	{
		core.setId(ID);
		dirty = true;
	}

	public void setName(String name)
	{
		core.setName(name);
		dirty = true;
	}

	public void setDescription(String desc)
	{
		core.setDescription(desc);
		dirty = true;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public String toString()
	{
		return core.toString();
	}

}
