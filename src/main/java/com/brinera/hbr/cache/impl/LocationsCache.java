/*
 * Caches DBLocation rows of the HBRLocation table for one connection pool, under two key
 * definitions: one built from the numeric location id and one from the upper-location string. The
 * loader is fixed when the cache is built: a JDBC loader over the whole table, or an offline
 * loader when CacheManager reports offline mode. A miss on a single key goes to loadObject, which
 * runs a one-row query chosen by the key's type. The locationAdded, locationUpdated and
 * locationDeleted methods keep entries in step with database writes.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheLoader;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.OfflineCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBLocation;
import com.brinera.hbr.excp.DataException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;

public class LocationsCache extends GenericCache {

	/**
	 * Order matters: it is the key-definition order handed to GenericCache, with the id-based key
	 * first and the upper-location key second.
	 */
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		KEYDEFS = new CachedObjectKeyDef[] 
		{new LocationIdKeyDef("getLocationID", "locationID", true), new LocationKeyDef("getUpperLocation", "upperLocation")};
	}

	private LocationsCache(String poolName) {
		super(poolName, "HBRLocation", getLocationCacheLoader(), KEYDEFS);
	}
	
	private JDBCCacheLoader getLoader() {
		return (JDBCCacheLoader) getCacheLoader();
	}
	
	/**
	 * The key's class picks the WHERE column: LocationID queries LocationID, and Location queries
	 * UpperLocation. The value is bound as a string. Any other key type, or a failed query,
	 * returns null.
	 */
	protected Object loadObject(Object key) {
		try {
			if (key instanceof LocationID) {
				LocationID id = (LocationID) key;
				return getLoader().getObject(JDBCCacheLoader.getSql("HBRLocation", DBLocation.Columns, "LocationID = ?"), new Object[] {"" + id.id});
			}
			if (key instanceof Location) {
				Location id = (Location) key;
				return getLoader().getObject(JDBCCacheLoader.getSql("HBRLocation", DBLocation.Columns, "UpperLocation = ?"), new Object[] {"" + id.name});
			}

		} catch (Exception e) {
			e.printStackTrace();
			// objectModified has already dropped the old entry; the next use reloads the whole
			// cache rather than leave the location out.
			if (!CacheManager.isOffline()) invalidateCache();
		}
		return null;
	}
	
	public DBLocation getLocation(int id) {
		return (DBLocation) super.getObject(new LocationID(id));
	}
	
	public DBLocation getLocation(String connectionString) {
		return (DBLocation) super.getObject(new Location(connectionString));
	}
	
	/**
	 * Returns at most one location. A non-null location string wins over the path, two nulls give
	 * an empty array, and a lookup miss also gives an empty array.
	 */
	public DBLocation[] getAllLocations(String location, String[] locationPath) throws DataException {
		ArrayList locations = new ArrayList();
		if (location != null) {
			DBLocation loc = getLocation(location);
			if (loc != null)
				locations.add(loc);
		} else if (locationPath != null) {
			// The path is flattened first, so {"srv","app"} is looked up as "SRV/APP".
			DBLocation loc = getLocation(flattenConnectionString(locationPath));
			if (loc != null)
				locations.add(loc);
		}

		return (DBLocation[]) locations.toArray(new DBLocation[0]);
	}
	
	public DBLocation[] getAllLocations() {
		Object[] locations =  getCachedObjects(new DBLocation[0]);
		return (DBLocation[]) locations;
	}
	
	/**
	 * Upper-cases each part with the default locale and joins non-empty parts with "/". For
	 * example, {"srv","app","db"} becomes "SRV/APP/DB". A null or empty array gives "". The last
	 * element is appended without the emptiness check used for the others.
	 */
	public static String flattenConnectionString(String[] connectionPath) {
		StringBuffer buff = new StringBuffer();
		if (connectionPath != null && connectionPath.length > 0) {
			for (int i = 0; i < connectionPath.length - 1; i++) {
				if (connectionPath[i] != null && connectionPath[i].length() > 0) {
					buff.append(connectionPath[i].toUpperCase(Locale.getDefault()));
					if (connectionPath[i + 1] != null && connectionPath[i + 1].length() > 0)
						buff.append("/");
				}
			}
			buff.append(connectionPath[connectionPath.length - 1].toUpperCase(Locale.getDefault()));
		}
		return buff.toString();
	}
	
	public void locationAdded(DBLocation location) {
		super.addObject(location, new LocationID(location.getLocationID()));
	}
	
	public void locationUpdated(int id) {
		super.updateObject(new LocationID(id));
	}
	
	public void locationDeleted(int id) {
		super.deleteObject(new LocationID(id));
	}
	
	public void locationDeleted(String loc) {
		super.deleteObject(new Location(loc));
	}
	
	/**
	 * The offline loader gets an empty field list, matching the JDBC loader, which reads rows
	 * through DBLocation itself.
	 */
	public static CacheLoader getLocationCacheLoader() {
		if (!CacheManager.isOffline())
			return new LocationsJDBCLoader(JDBCCacheLoader.getSql("HBRLocation", DBLocation.Columns, null));
		return new OfflineCacheLoader(DBLocation.class, new Field[0]);
	}

	/**
	 * A new instance is built only when CacheManager has none registered for this pool and the
	 * "HBRLocation" name.
	 */
	public static LocationsCache getCache(String poolName) {
		LocationsCache cache = (LocationsCache) CacheManager.lookupCache(poolName, "HBRLocation");
		if (cache == null) cache = new LocationsCache(poolName);
		return cache;
	}

	public static class LocationsJDBCLoader extends JDBCCacheLoader {

		public LocationsJDBCLoader(String sql) {
			super(DBLocation.class, new Field[0], sql, null);
		}
		
		/**
		 * Ignores trgClass and col. It builds a DBLocation bound to the loader's pool and lets it
		 * read its own columns from the current row, starting at column 1.
		 */
		protected Object createObject(Class trgClass, ResultSet rs, int col) throws Exception {
			DBLocation beijLocation = new DBLocation(getPoolName());
			beijLocation.readDB(rs, 1);
			return beijLocation;
		}
	}
}
