package com.brinera.hbr.migrate;

import com.brinera.hbr.cache.CacheLoader;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * HBRToCalcMgrMigrateInfoCache
 */
public class HBRToCalcMgrMigrateInfoCache extends GenericCache {

	static CachedObjectKeyDef[] KEYDEFS = null;
	
	static {
		// These three key definitions index the same records by name and type, by name alone, and
		// by the full five-part key.
		KEYDEFS = new CachedObjectKeyDef[] { HBRToCalcMgrMigrateInfoNameTypeKeyDef.KEYDEF,
				HBRToCalcMgrMigrateInfoNameKeyDef.KEYDEF,
				HBRToCalcMgrMigrateInfoKeyDef.KEYDEF};
	}
	/**
	 * Creates an instance of this class.
	 * 
	 * @param cacheName
	 *            The name of the cache.
	 */
	private HBRToCalcMgrMigrateInfoCache(String cacheName) {
		// Every instance is backed by the HSPSYS_HBR2CMGRMIGINFO table and loads rows through the
		// JDBC loader below.
		super(cacheName, "HSPSYS_HBR2CMGRMIGINFO",
				getLocationCacheLoader(), KEYDEFS //key definitions
		);
	}

	/**
	 * Returns the standard JDBC cache loader for the migration info records.
	 * 
	 * @return The migration info cache loader.
	 */
	public static CacheLoader getLocationCacheLoader() {
		return new HBRToCalcMgrMigrateInfoJDBCLoader(JDBCCacheLoader.getSql(
				"HSPSYS_HBR2CMGRMIGINFO", DBHBRToCalcMgrMigrateInfo.Columns, null)
		);
	}

	/**
	 * Returns the migration info cache for the specified cache name.
	 * 
	 * @param cacheName
	 *            The name of the cache to return.
	 * @return The cache.
	 */
	public static HBRToCalcMgrMigrateInfoCache getCache(String cacheName) {
		// If no cache is registered under this name and table, a new instance is built.
		HBRToCalcMgrMigrateInfoCache cache = (HBRToCalcMgrMigrateInfoCache) CacheManager
				.lookupCache(cacheName, "HSPSYS_HBR2CMGRMIGINFO");
		if (cache == null)
			cache = new HBRToCalcMgrMigrateInfoCache(cacheName);
		return cache;
	}

	/**
	 * Returns the migration info for the specified object name and object type.
	 * 
	 * @param objectName
	 *            The object name.
	 * @param objectTypeId
	 *            The object type ID.
	 * @return If a matching object could not be found, return null.
	 */
	public DBHBRToCalcMgrMigrateInfo getHBRToCalcMgrMigrateInfo(String objectName, int objectTypeId) {
		// The name is upper-cased to match the key built from getUpperObjectName, so lookups
		// ignore case. The two-part key matches the name-and-type key definition.
		return (DBHBRToCalcMgrMigrateInfo) super.getObject(new MultipartKey(
				new Object[] { objectName.toUpperCase(), new Integer(objectTypeId) }));
	}

	/**
	 * Returns the cached migration info matching the key of the specified info.
	 * 
	 * @param info
	 *            The migration info providing the key.
	 * @return If a matching object could not be found, return null.
	 */
	public DBHBRToCalcMgrMigrateInfo getHBRToCalcMgrMigrateInfo(DBHBRToCalcMgrMigrateInfo info) {
		return (DBHBRToCalcMgrMigrateInfo) super.getObject(HBRToCalcMgrMigrateInfoKeyDef.KEYDEF
				.createKey(info));
	}

	/**
	 * Returns the migration infos for the specified object name.
	 * 
	 * @param name
	 *            The object name.
	 * @return The list of matching objects.
	 */
	public ArrayList getHBRToCalcMgrMigrateInfos(String name) {
		ArrayList list = new ArrayList();
		// The name key is not unique, so every record with this name is collected.
		super.getObjects(HBRToCalcMgrMigrateInfoNameKeyDef.KEYDEF.createKey(name
				.toUpperCase()), list);
		return list;
	}

	/**
	 * Returns the migration infos for the specified object name and object type.
	 * 
	 * @param name
	 *            The object name.
	 * @param objectTypeId
	 *            The object type ID.
	 * @return The list of matching objects.
	 */
	public ArrayList getHBRToCalcMgrMigrateInfos(String name, int objectTypeId) {
		ArrayList list = new ArrayList();
		super.getObjects(new MultipartKey(new Object[] { name.toUpperCase(), new Integer(objectTypeId) }), list);
		return list;
	}
	
	
	public void hbrToCalcMgrMigrateInfoAdded(DBHBRToCalcMgrMigrateInfo info) {
		// The record is stored under its full five-part key.
		addObject(info, HBRToCalcMgrMigrateInfoKeyDef.KEYDEF.createKey(info));
	}

	
	public void hbrToCalcMgrMigrateInfoDeleted(String objectName,int objectTypeId, String migratedToApp,String migratedToPlanType,String ruleName) {
		// Only the object name is upper-cased. The application, plan type and rule name must match
		// the stored values exactly, including case.
		deleteObject(new MultipartKey(new Object[] { objectName.toUpperCase(), new Integer(objectTypeId), migratedToApp,migratedToPlanType,ruleName }));
	}
	
	
	/**
	 * HBRToCalcMgrMigrateInfoJDBCLoader.
	 */
	public static class HBRToCalcMgrMigrateInfoJDBCLoader extends
			JDBCCacheLoader {
		/**
		 * Creates a new instance.
		 * 
		 * @param SQLString
		 *            The SQL used to load the cache.
		 */
		public HBRToCalcMgrMigrateInfoJDBCLoader(String SQLString) {
			// No field mapping is given, because createObject builds each record itself.
			super(DBHBRToCalcMgrMigrateInfo.class, new Field[0],
					SQLString, null);
		}

		/**
		 * Creates a new instance of the cached class using the specified table result set.
		 * 
		 * @param cls
		 *            The class of the cached object.
		 * @param rs
		 *            The result set that created the object.
		 * @param columnCnt
		 *            The number of columns to use when reading the result set record.
		 * @return The cached object.
		 */
		protected Object createObject(Class cls, ResultSet rs, int columnCnt)
				throws Exception {
			DBHBRToCalcMgrMigrateInfo info = new DBHBRToCalcMgrMigrateInfo(getPoolName());
			// Reading starts at column 1 of the current row. The record gets the loader's pool
			// name.
			info.readDB(rs, 1);
			return info;
		}
	}
}
