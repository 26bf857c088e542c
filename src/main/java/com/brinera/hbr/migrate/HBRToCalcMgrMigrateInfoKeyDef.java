/*
 * Builds the full five-part cache key for a migration info record: upper-cased object name, object
 * type id, target application, target plan type and rule name, wrapped in a MultipartKey.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectNameKeyDef;

public class HBRToCalcMgrMigrateInfoKeyDef extends AbstractCachedObjectNameKeyDef {
	public static HBRToCalcMgrMigrateInfoKeyDef KEYDEF = new HBRToCalcMgrMigrateInfoKeyDef();

	public Object createKey(Object obj) {
		getName(obj);
		Object key = null;
		// Null or any other type yields a null key.
		if (obj != null && obj instanceof DBHBRToCalcMgrMigrateInfo) {
			DBHBRToCalcMgrMigrateInfo info = (DBHBRToCalcMgrMigrateInfo) obj;
			key = createKey(info.getUpperObjectName(), new Integer(info.getObjectTypeId()), info.getMigratedToApp(), info.getMigratedToPlanType(),info.getRuleName());
		}
		return key;
	}

	public boolean isValidKey(Object key) {
		// only the full five-part key
		return (key instanceof MultipartKey) && ((MultipartKey) key).getParts().length == 5;
	}

	/**
	 * Parts are used as given, so the name must already be upper-cased to match keys built from
	 * records.
	 */
	public Object createKey(String objectName,Integer objectTypeId, String migratedToApp, String migratedToPlanType, String ruleName){
		return new MultipartKey(new Object[]{objectName,objectTypeId,migratedToApp, migratedToPlanType, ruleName});
	}

}
