/*
 * Keys CoreBeans by their upper-cased name, so lookups match regardless of case; KEYDEF is unique
 * and NKEYDEF is not.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class CoreBeansNameKeyDef extends AbstractCachedObjectKeyDef
{
    /** Convenience instances. */
    public static CoreBeansNameKeyDef KEYDEF = new CoreBeansNameKeyDef(true);
    public static CoreBeansNameKeyDef NKEYDEF = new CoreBeansNameKeyDef(false);

    // constructor
    public CoreBeansNameKeyDef(boolean unique)
    {
        super();
        super.setUnique(unique);
    }

    // overwrite
    public Object createKey(Object obj)
    {
        // Callers must upper-case the lookup name, as getBeanByName does; objects that are not
        // CoreBeans yield null.
        return (obj instanceof CoreBean ? ((CoreBean)obj).getUpperName() : null);
    }

    // overwrite
    public boolean isValidKey(Object key)
    {
        // Only String keys are accepted.
        return (key instanceof String);
    }

}
