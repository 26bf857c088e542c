package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBLocaleString;
import com.brinera.hbr.excp.DataException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Caches DBLocaleString rows. It uses a unique key on (stringID, locale) and a non-unique stringID
 * key, so all translations of a string can be found together.
 */
public class LocaleStringCache extends GenericCache
{
    /** The database fields for which to cache. */
    static Field[] FIELDS = null;

    /** The key defs based on which to cache. */
    static CachedObjectKeyDef[] KEYDEFS = null;

    // inititialize the fields if accessible
    static
    {
        try
        {
            // If reflection fails, FIELDS and KEYDEFS stay null and the exception is only printed.
            FIELDS = new Field[]
            {
                DBLocaleString.class.getField("stringID"),
                DBLocaleString.class.getField("locale"),
                DBLocaleString.class.getField("value")
            };

            KEYDEFS = new CachedObjectKeyDef[]
            {
                new LocaleStringKeyDef(),
                new AbstractCachedObjectIdKeyDef("getStringID","stringID",false)
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // constructor
    private LocaleStringCache (String poolName)
    {
        // Private, so instances are obtained through getCache.
        super(poolName, // name
              "HBRLocaleString", // tablename
              CoreBeansCache.getCacheLoader(DBLocaleString.class, // clazz,
                                            FIELDS, // fields
                                            "HBRLocaleString", // tableName
                                            DBLocaleString.Columns), // columns
              KEYDEFS);
    }

    // overwrite
    protected ArrayList loadObjects (Object key)
    {
        // if lookup by stringID then load all translated values of the string
        if (key instanceof Integer)
        {
            // A stringID lookup loads every translation of that string in one query. The id is
            // bound as a string.
            Integer id = (Integer)key;
            return super.getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRLocaleString",
                                                                           DBLocaleString.Columns,
                                                                           "StringID = ?"),
                                                    new Object[] { "" + id.intValue() });
        }

        // any other key is handled by the default lookup
        return super.loadObjects(key);
    }

    // overwrite
    protected Object loadObject (Object key)
    {
        try
        {
            // lookup by stringID and locale
            if (key instanceof LocaleStringID)
            {
                // Loads exactly one row for the (stringID, locale) pair. Any failure is printed
                // and treated as not found.
                LocaleStringID id = (LocaleStringID)key;
                return super.getJDBCLoader()
                    .getObject(JDBCCacheLoader.getSql("HBRLocaleString",
                                                      DBLocaleString.Columns,
                                                      "StringID = ? and Locale = ?"),
                               new Object[] { "" + id.id, id.locale });
            }

            // if any other key then this is not a proper lookup
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // get the collection of translated obejcts for a given stringID
    public ArrayList getLocaleStrings (int stringID, ArrayList dest)
    {
        return super.getObjects(new Integer(stringID), dest);
    }

    // get the object for a pair of stringID and locale
    public DBLocaleString getLocaleString (int stringID, String locale)
    {
        return (DBLocaleString)super.getObject(new LocaleStringID(stringID, locale));
    }

    // add a newly created locale string to the cache
    public void localeStringAdded (DBLocaleString lObj)
    {
        // The key is built the same way as LocaleStringKeyDef.createKey, so later lookups by id
        // and locale find this object.
        super.addObject(lObj, new LocaleStringID(lObj.getStringID(), lObj.getLocale()));
    }

    // remove a locale string from the cache
    public void localeStrinDeleted(int stringID, String locale)
    {
        super.deleteObject(new LocaleStringID(stringID, locale));
    }

    /** Return the locale string for a given locale and value.
     * 
     * @param locale Code for a locale.
     * @param value Translation value.
     * @return The locale string for value in locale.
     * @throws DataException Thrown if such tuple/value cannot be found.
     */
    public DBLocaleString getLocaleString (String locale, String value) throws DataException
    {
        // all cached locale strings
        Iterator strings = super.getCacheIterator();

        // for each locale string
        while (strings.hasNext())
        {
            // A linear scan over cached entries only. A null locale or value on a cached entry
            // would throw before DB084 is reached.
            DBLocaleString ls = (DBLocaleString)strings.next();
            
            // if string and locale match
            if (ls.getLocale().equals(locale) && ls.getValue().equals(value))
            {
                // return the locale string
                 return ls;
            }
        }

        // if no such string can be found then throw an exception
        throw new DataException("DB084", new Object[] { value, locale });
    }

    /** Get a translation cache with a given name. */
    public static LocaleStringCache getCache (String poolName)
    {
        // Throws ClassCastException if the name is registered to a cache of another class.
        LocaleStringCache cache = (LocaleStringCache)CacheManager.lookupCache(poolName, "HBRLocaleString");
        if (cache == null) cache = new LocaleStringCache(poolName);
        return cache;
    }
    
    /** Simple keydef for locale strings. */
    public final static class LocaleStringKeyDef extends AbstractCachedObjectKeyDef
    {
        public LocaleStringKeyDef()
        {
            super();
            super.setUnique(true);
        }

        public Object createKey(Object obj)
        {
            if (obj instanceof DBLocaleString)
            {
                DBLocaleString ls = (DBLocaleString)obj;
                // One key per (stringID, locale) pair, which matches setUnique(true).
                return new LocaleStringID(ls.getStringID(), ls.getLocale());
            }

            return null;
        }

        public boolean isValidKey(Object key)
        {
           return (key instanceof LocaleStringID);
        }
    }
}
