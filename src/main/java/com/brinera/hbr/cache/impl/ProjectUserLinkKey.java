/*
 * Cache key for one user-project link. equals compares the user string and project id, and
 * hashCode hashes their concatenation.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

public class ProjectUserLinkKey  implements Serializable
{
	static final long serialVersionUID = 1052413026688793736L;
	public String user;
	public int projId;
	/**
	 * Leaves user null. Such a key must not be passed to another key's equals, which calls
	 * user.equals on it.
	 */
	public ProjectUserLinkKey()
	{
	}
	public ProjectUserLinkKey(String user, int projId)
	{
		this.user = user;
		this.projId = projId;
	}
	public boolean equals(Object key)
	{
		if (key == this)
			return true;
		if (key instanceof ProjectUserLinkKey) {
			ProjectUserLinkKey pkey = (ProjectUserLinkKey)key;
			return pkey.user.equals(user) && pkey.projId == projId;
		}
		return false;
	}
	public String toString()
	{
		// Plain concatenation: user "ab" with project 12 gives "ab12", the same as "ab1" with 2.
		// Only the hash coincides, because equals still compares both fields.
		return user + projId;
	}
	public int hashCode()
	{
		return toString().hashCode();
	}

}
