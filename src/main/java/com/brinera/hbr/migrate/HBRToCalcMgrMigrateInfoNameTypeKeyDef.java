/*
 * Keys migration info records by upper-cased object name and object type id, as a two-part
 * MultipartKey. The cache's lookup by name and type builds the same two parts.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectNameKeyDef;

public class HBRToCalcMgrMigrateInfoNameTypeKeyDef extends AbstractCachedObjectNameKeyDef {
	public static HBRToCalcMgrMigrateInfoNameTypeKeyDef KEYDEF = new HBRToCalcMgrMigrateInfoNameTypeKeyDef();

	public Object createKey(Object obj) {
		getName(obj);
		Object key = null;
		if (obj != null && obj instanceof DBHBRToCalcMgrMigrateInfo) {
			DBHBRToCalcMgrMigrateInfo info = (DBHBRToCalcMgrMigrateInfo) obj;
			key = createKey(info.getUpperObjectName(), new Integer(info.getObjectTypeId()));
		}
		return key;
	}

	/**
	 * Only a MultipartKey of exactly two parts is accepted, which keeps this key apart from the
	 * five-part full key.
	 */
	public boolean isValidKey(Object key) {
		return (key instanceof MultipartKey) && ((MultipartKey) key).getParts().length == 2;
	}

	/**
	 * Several records share a name and type (a shortcut for each app).
	 */
	public boolean isUnique() {
		return false;
	}

	public Object createKey(String objectName,Integer objectTypeId){
		return new MultipartKey(new Object[]{objectName,objectTypeId});
	}
}
