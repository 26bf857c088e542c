/*
 * Caches cluster to location links through a JDBC loader, reachable by the pair of ids and by
 * either id alone. loadObjects reads every link of one cluster or one location, and loadObject
 * reads a single link by both ids. The link methods mirror database changes into the cache, and
 * getCache returns the cache registered for a pool or builds one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBClusterLocLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Cache of the cluster to location links (HBRClustLocLink), keyed by the pair and by each id.
 */
public class ClusterLocLinkCache extends GenericCache {

	static Field[] FIELDS = null;
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		// Fields are looked up by public name; if one is missing, the error is only printed and
		// both FIELDS and KEYDEFS stay null.
		try {
			FIELDS = new Field[] 
			{DBClusterLocLink.class.getField("clusterID"),
			DBClusterLocLink.class.getField("locID")};
			// The first key def is unique on the pair of ids; the other two are non-unique, since
			// one cluster or one location can have many links.
			KEYDEFS = new CachedObjectKeyDef[] 
			 {LongIdKeyDef.getKeyDef(ClusterIdKeyDef.KEYDEF, LocationIdKeyDef.KEYDEF),
					ClusterIdKeyDef.NKEYDEF, LocationIdKeyDef.NKEYDEF};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ClusterLocLinkCache(String poolName) {
		super(poolName, "HBRClustLocLink",  CoreBeansCache.getCacheLoader(DBClusterLocLink.class, FIELDS, 
				"HBRClustLocLink", DBClusterLocLink.Columns), KEYDEFS);
	}

	protected ArrayList loadObjects(Object key) {
		if (key instanceof ClusterID) {
			ClusterID id = (ClusterID) key;
			// The id is bound as a string, so ClusterID(3) binds "3".
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRClustLocLink", DBClusterLocLink.Columns, "ClusterID = ?"), new Object[] {"" + id.id});
		} else if (key instanceof LocationID) {
			LocationID id = (LocationID) key;
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRClustLocLink", DBClusterLocLink.Columns, "LocID = ?"), new Object[] {"" + id.id});
		} 
		// Keys of any other type, LongId among them, go to the superclass.
		return super.loadObjects(key);
	}
	
	protected Object loadObject(Object key) {
		Object o = null;
		try {
			// Only a LongId pair key is read here; any other key, or a query whose error is
			// printed, gives null.
			if (key instanceof LongId) {
				LongId id = (LongId) key;
				o = getJDBCLoader().getObject(JDBCCacheLoader.getSql("HBRClustLocLink", DBClusterLocLink.Columns, "ClusterID = ? and LocID = ?"), 
								new Object[] {"" + id.getID1(), "" + id.getID2()});
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public void linkAdded(DBClusterLocLink link) {
		// The link is stored under the pair of its own cluster and location ids.
		super.addObject(link, new LongId(link.getClusterID(), link.getLocationID()));
	}
	
	public void linkUpdated(DBClusterLocLink link) {
		super.updateObject(link, new LongId(link.getClusterID(), link.getLocationID()));
	}
	
	/**
	 * A null or empty locs removes every link of the cluster.
	 */
	public void linkDeleted(int clusterId, LocationBean[] locs) {
		if (locs == null || locs.length == 0) {
			super.deleteObjects(new ClusterID(clusterId));
		} else {
			// Each location removes only its own pair, so the cluster's other links stay cached.
			for (int i = 0; i < locs.length; i++) {
				super.deleteObject(new LongId(clusterId, locs[i].getLocID()));
			}
		}
	}
	
	public ArrayList getLinksByCluster(int clusterId, ArrayList v) {
		return super.getObjects(new ClusterID(clusterId), v);
	}
	
	public ArrayList getLinksByLocation(int locId, ArrayList v) {
		return super.getObjects(new LocationID(locId), v);
	}
	
	public static ClusterLocLinkCache getCache(String poolName) {
		// When no cache is registered for this pool under the table name, a new one is built.
		ClusterLocLinkCache cache = (ClusterLocLinkCache) CacheManager.lookupCache(poolName, "HBRClustLocLink");
		if (cache == null) cache = new ClusterLocLinkCache(poolName);
		return cache;
	}
}
