/*
 * Caches DBProjectObjectLink records per pool under the name HBRProjObjLink and indexes them three
 * ways: by the project/object/type triple, by project id, and by object id paired with object
 * type. loadObjects and loadObject override GenericCache hooks and turn each key type into a WHERE
 * clause run through the JDBC loader. The link* methods report adds and deletes to the cache, and
 * getCache hands out the instance for a pool. The loader is picked once, at construction, from
 * CacheManager's offline flag.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheLoader;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.OfflineCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBProjectObjectLink;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;

public class ProjectObjectLinkCache extends GenericCache
{
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		// The first key def is the unique triple. The other two are non-unique: NKEYDEF for
		// project and a LongId over object id then object type, the order loadObjects and
		// linkDeleted(int, int) also use.
		KEYDEFS = new CachedObjectKeyDef[] { ProjectObjectLinkIdKeyDef.KEYDEF,
				ProjectIdKeyDef.NKEYDEF, new LongIdKeyDef(ObjectIdKeyDef.KEYDEF, ObjectTypeIdKeyDef.KEYDEF, false) };
	}
	/**
	 * Private so callers go through getCache, which first checks CacheManager for an existing
	 * instance.
	 */
	private ProjectObjectLinkCache(String poolName) {
		super(poolName, "HBRProjObjLink", ProjectObjectLinkCache.getLinkCacheLoader(), KEYDEFS);
	}

	protected ArrayList loadObjects(Object key)
	{
		// A project key selects every link of that project, with the id bound as a string.
		if (key instanceof ProjectID) {
			ProjectID id = (ProjectID) key;
			String sql = JDBCCacheLoader.getSql("HBRProjObjLink", DBProjectObjectLink.Columns, "ProjectID = ?");
			return getJDBCLoader().getObjects(sql, new Object[] { id.id + "" });
		} else if (key instanceof LongId) {
			LongId id = (LongId) key;
			String sql = JDBCCacheLoader.getSql("HBRProjObjLink", DBProjectObjectLink.Columns, "ObjectID = ? and ObjectTypeID = ?");
			// getID1 is the object id and getID2 the object type, matching the clause order and
			// the LongIdKeyDef built above.
			return getJDBCLoader().getObjects(sql, new Object[] { id.getID1() + "", id.getID2() + "" });
		}
		// Any other key type is left to the GenericCache behaviour.
		return super.loadObjects(key);
	}

	protected Object loadObject(Object key)
	{
		Object ret = null;
		try {
			// Only the full triple is loaded singly; any other key, or an exception from the
			// query, returns null.
			if (key instanceof ProjectObjectLinkID) {	
				ProjectObjectLinkID id = (ProjectObjectLinkID) key;
				String sql = JDBCCacheLoader.getSql("HBRProjObjLink", DBProjectObjectLink.Columns, "ProjectID = ? and ObjectID = ? and ObjectTypeID = ?"); 
				ret = getJDBCLoader().getObject(sql, new Object[] { id.projectID + "", id.objectID + "", id.objectTypeID + "" });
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

	public ArrayList getLinks(int objId, int typeId, ArrayList result)
	{
		return super.getObjects(new LongId(objId, typeId), result);
	}

	public void linkAdded( DBProjectObjectLink link )
	{
		// The key is built from the link's own fields, so it matches the key
		// ProjectObjectLinkIdKeyDef would derive from the same record.
		super.addObject(link, new ProjectObjectLinkID(link.projectID, link.objectID, link.objTypeId));
	}
	
	public void linkDeleted( int projID)
	{
		// Uses the non-unique project key, so the deletion covers the project rather than one
		// link.
		super.deleteObject(new ProjectID(projID));
	}
	public void linkUpdated( int projID)
	{
		super.updateObject(new ProjectID(projID));
	}

	public void linkDeleted( int projID, int objID, int objTypeID )
	{
		// Targets one link through the unique triple key.
		super.deleteObject(new ProjectObjectLinkID(projID, objID, objTypeID));
	}

	public void linkDeleted( int objID, int objTypeID )
	{
		// Uses the object/type pair key, which covers the links of that object.
		super.deleteObject(new LongId(objID, objTypeID));
	}
	
	/**
	 * Loader that builds each DBProjectObjectLink itself. It passes an empty field array to
	 * JDBCCacheLoader, so no fields are mapped by reflection.
	 */
	static public class LinkJDBCLoader extends JDBCCacheLoader
	{
		public LinkJDBCLoader(String sql)
		{
			super(DBProjectObjectLink.class, new Field[0], sql, null);
		}

		protected Object createObject(Class beanClass, ResultSet rset, int idx)
			throws Exception
		{
			// beanClass and idx are ignored: the link gets the loader's pool name and is read with
			// readDB from index 1.
			DBProjectObjectLink link = new DBProjectObjectLink(getPoolName());
			link.readDB(rset, 1);
			return link;
		}
	}

	private static CacheLoader getLinkCacheLoader()
	{
		CacheLoader ret = null;
		// Online, the loader gets the base SQL for HBRProjObjLink with no WHERE clause. Offline,
		// it is an OfflineCacheLoader with no fields.
		if (!CacheManager.isOffline())
			ret = new LinkJDBCLoader(JDBCCacheLoader.getSql("HBRProjObjLink", DBProjectObjectLink.Columns, null));
		else
			ret = new OfflineCacheLoader(DBProjectObjectLink.class,
			new Field[0]);

		return ret;
	}
	
	public static ProjectObjectLinkCache getCache(String poolName)
	{
		ProjectObjectLinkCache cache = (ProjectObjectLinkCache)CacheManager.lookupCache(poolName,
				"HBRProjObjLink");
		// A new instance is constructed only when the lookup for this pool and name finds none.
		if (cache == null) {
			cache = new ProjectObjectLinkCache(poolName);
		}

		return cache;
	}
}
