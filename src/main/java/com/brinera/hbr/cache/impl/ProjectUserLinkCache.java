/*
 * Caches DBProjectUserLink records per pool under the name HBRProjUserLink. Records are indexed by
 * the unique user/project pair, by user and by project. The loader comes from
 * CoreBeansCache.getCacheLoader, and loadObjects and loadObject turn user, project and pair keys
 * into WHERE clauses. The link* methods keep the cache current on add and delete, and getCache
 * returns the pool's instance or builds one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBProjectUserLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ProjectUserLinkCache extends GenericCache
{
	/**
	 * The public userID and projectID fields are handed to the loader. If the reflection lookup
	 * throws, the error is printed and FIELDS stays null.
	 */
	static Field[] FIELDS = null;
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		try {
			FIELDS = new Field[] {
					DBProjectUserLink.class.getField("userID"),
					DBProjectUserLink.class.getField("projectID") };
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		// The pair key comes first and is unique. The user and project key defs are non-unique.
		KEYDEFS = new CachedObjectKeyDef[] {
				ProjectUserLinkKeyDef.KEYDEF, UserIdKeyDef.NKEYDEF,
				ProjectIdKeyDef.NKEYDEF };
	}

	private ProjectUserLinkCache(String poolName) {
		super(poolName, "HBRProjUserLink", CoreBeansCache
				.getCacheLoader(DBProjectUserLink.class, FIELDS, "HBRProjUserLink",
				DBProjectUserLink.Columns), KEYDEFS);
	}

	protected ArrayList loadObjects(Object key)
	{
		// A project key loads every link of that project. A user key loads every link of that
		// user.
		if (key instanceof ProjectID) {
			ProjectID id = (ProjectID) key;
			String sql = JDBCCacheLoader.getSql("HBRProjUserLink",
					DBProjectUserLink.Columns, "ProjectID = ?");
			return getJDBCLoader().getObjects(sql,
					new Object[] { id.id + "" });
		} else if (key instanceof UserID) {
			UserID id = (UserID) key;
			String sql = JDBCCacheLoader.getSql("HBRProjUserLink",
					DBProjectUserLink.Columns, "UserID = ?");
			return getJDBCLoader().getObjects(sql,
					new Object[] { id.id + "" });
		}
		// Other key types fall back to GenericCache.
		return super.loadObjects(key);
	}

	protected Object loadObject(Object key)
	{
		Object ret = null;
		try {
			// Only a pair key is loaded singly. Other keys, or a failed query, return null.
			if (key instanceof ProjectUserLinkKey) {
				ProjectUserLinkKey id = (ProjectUserLinkKey) key;
				String sql = JDBCCacheLoader.getSql("HBRProjUserLink",
						DBProjectUserLink.Columns, "UserID = ? and ProjectID = ?");
				// User is bound first and project second, matching the clause order.
				ret = getJDBCLoader().getObject(sql, new Object[] { id.user + "", id.projId + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public ArrayList getLinksByProject(int projID, ArrayList results)
	{
		return super.getObjects(new ProjectID(projID), results);
	}

	public ArrayList getLinksByUser(String user, ArrayList results)
	{
		return super.getObjects(new UserID(user), results);
	}

	public void linkAdded(DBProjectUserLink link)
	{
		// The key is built from the link's accessors in the same user/project form
		// ProjectUserLinkKeyDef derives.
		super.addObject(link, new ProjectUserLinkKey(link.getUserID(),
				link.getProjectID()));
	}

	public void linkDeleted(String user, int projID)
	{
		// Removes one link through the unique pair key.
		super.deleteObject(new ProjectUserLinkKey(user, projID));
	}

	public void linkDeleted( String user  )
	{
		// The non-unique user key covers every link of that user.
		super.deleteObject(new UserID(user));
	}
	
	public static ProjectUserLinkCache getCache(String sessName)
	{
		ProjectUserLinkCache cache = (ProjectUserLinkCache) CacheManager
				.lookupCache(sessName, "HBRProjUserLink");
		if (cache == null) {
			cache = new ProjectUserLinkCache(sessName);
		}

		return cache;
	}
}
