/*
 * Keys CoreBeans by their id wrapped in an Integer; CoreBeansCache uses the shared instance as its
 * first key def.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class CoreBeansIdKeyDef extends AbstractCachedObjectKeyDef
{
    public static CoreBeansIdKeyDef COREIDKEYDEF = new CoreBeansIdKeyDef();

    // overwrite
    public Object createKey(Object obj)
    {
        // Objects that are not CoreBeans get a null key.
        return (obj instanceof CoreBean ? new Integer(((CoreBean)obj).getId()) : null);
    }

    // overwrite
    public boolean isValidKey(Object key)
    {
        return (key instanceof Integer);
    }

}
