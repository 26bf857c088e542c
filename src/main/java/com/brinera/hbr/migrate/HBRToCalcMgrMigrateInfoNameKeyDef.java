/*
 * Keys migration info records by upper-cased object name alone, as a plain String; non-unique, so
 * one name can map to many records.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectNameKeyDef;

public class HBRToCalcMgrMigrateInfoNameKeyDef extends AbstractCachedObjectNameKeyDef {
	public static HBRToCalcMgrMigrateInfoNameKeyDef KEYDEF = new HBRToCalcMgrMigrateInfoNameKeyDef();

	public Object createKey(Object obj) {
		String name = null;
		if (obj != null && obj instanceof DBHBRToCalcMgrMigrateInfo) {
			name = ((DBHBRToCalcMgrMigrateInfo) obj).getUpperObjectName();
		} else if (obj != null && obj instanceof String) {
			name = obj.toString();
		}

		return name;
	}

	public boolean isValidKey(Object key) {
		return (key instanceof String);
	}

	public boolean isUnique() {
		return false;
	}
}
