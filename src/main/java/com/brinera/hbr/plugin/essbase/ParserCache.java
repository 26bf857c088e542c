/*
 * Process-wide static cache of parsed calc data, keyed by any object and stamped with a
 * last-updated time. The put methods create or reuse the entry for a key and overwrite its name,
 * time and object. The get methods return the object when the caller passes time 0 or the exact
 * stored time, and null otherwise. A flag, set false and not changed in this class, would instead
 * hold entries through soft references that the garbage collector may clear.
 */
package com.brinera.hbr.plugin.essbase;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ParserCache
{
  private static boolean bUseSoftRefrence = false;
	/**
	 * Holds CacheEntry values, or SoftReferences to them when the flag is set; Hashtable rejects
	 * null keys and values.
	 */
	private static Hashtable cache = new Hashtable();

  private ParserCache()
  {
  }

  /**
   * Returns null both for a missing key and, in soft mode, for an entry the collector has already
   * cleared.
   */
  private static CacheEntry getCachedEntry(Object key)
  {
    if(bUseSoftRefrence)
    {
  		SoftReference ref = null;
	  	CacheEntry clcDataWithUpTime = null;

		  //does cache entry exist for this key?
	  	if ((ref = (SoftReference)cache.get(key)) != null )
		  	if ((clcDataWithUpTime = (CacheEntry)ref.get()) != null)
        {
		  		return clcDataWithUpTime;
        }
		  return null;
    }
    else
    {
	  	return (CacheEntry)cache.get(key);
    }
  }

  /**
   * An existing entry is returned for reuse, so a put overwrites it in place rather than replacing
   * the map value; in soft mode a cleared entry is replaced by a new one.
   */
  private static CacheEntry createCachedEntry(Object key)
  {
		SoftReference ref = null;
		CacheEntry clcDataWithUpTime = null;

		//check if there is a cache entry for this key
    if(bUseSoftRefrence)
    {
		  if ((ref = (SoftReference)cache.get(key)) != null )
  			clcDataWithUpTime = (CacheEntry)ref.get();
    }
    else
    {
  		clcDataWithUpTime = (CacheEntry)cache.get(key);
    }

		if (clcDataWithUpTime != null)
			return clcDataWithUpTime;

		//else, create a new cache entry, and return the newly created object
		clcDataWithUpTime = new CacheEntry();
		if(bUseSoftRefrence)
			cache.put(key, new SoftReference(clcDataWithUpTime));
    else
			cache.put(key, clcDataWithUpTime);
		return clcDataWithUpTime;
  }

	public static Object getParsedCalcData(Object key)
	{
		return getParsedCalcData(key, 0);
  }
  /**
   * Time 0 acts as a wildcard for any version; otherwise the stored time must match exactly, so an
   * entry stamped 100 requested with 101 gives null.
   */
  public static Object getParsedCalcData(Object key, long lastUpdatedTime)
  {
		CacheEntry clcDataWithUpTime = null;

		clcDataWithUpTime = getCachedEntry(key);
		if ( clcDataWithUpTime != null )
		{
			if (lastUpdatedTime == 0)
				return clcDataWithUpTime.cachedObject;

			if (clcDataWithUpTime.updatedTime == lastUpdatedTime)
				return clcDataWithUpTime.cachedObject;
		}

		return null;
	}

	/**
	 * Always returns true once the entry is updated; a null key throws NullPointerException from
	 * the Hashtable lookup first.
	 */
	public static boolean putParsedCalcData(Object key, long lastUpdatedTime, Object calcData)
	{
		CacheEntry clcDataWithUpTime = null;

		clcDataWithUpTime = createCachedEntry(key);

		//update time and object
		clcDataWithUpTime.name        = key.toString();
		clcDataWithUpTime.updatedTime = lastUpdatedTime;
		clcDataWithUpTime.cachedObject= calcData;
		return true;
	}

  /**
   * Uses the same matching as getParsedCalcData but casts the stored object to String, so an entry
   * stored with a non-String object throws ClassCastException here.
   */
  public static String getParsedCalcString(Object key, long lastUpdatedTime)
  {
		CacheEntry clcDataWithUpTime = null;

		clcDataWithUpTime = getCachedEntry(key);
		if ( clcDataWithUpTime != null )
		{
			if (lastUpdatedTime == 0)
				return (String)clcDataWithUpTime.cachedObject;

			if (clcDataWithUpTime.updatedTime == lastUpdatedTime)
				return (String)clcDataWithUpTime.cachedObject;
		}

		return null;
	}
  /**
   * Same as putParsedCalcData but typed to String, to pair with getParsedCalcString.
   */
  public static boolean putCachedCalcScript(Object key, long lastUpdatedTime, String calcData)
  {
		CacheEntry clcDataWithUpTime = null;

		clcDataWithUpTime = createCachedEntry(key);

		//update time and object
		clcDataWithUpTime.name        = key.toString();
		clcDataWithUpTime.updatedTime = lastUpdatedTime;
		clcDataWithUpTime.cachedObject= calcData;
		return true;
	}

  // static class to hold cached info...
  //
	public static class CacheEntry
	{
		/**
		 * Used only in the finalize message below.
		 */
		String  name = "";
		long    updatedTime;
		Object  cachedObject;

		CacheEntry()
		{
		}

		CacheEntry(long lastUpdatedTime, Object cachedValue)
		{
			updatedTime = lastUpdatedTime;
			cachedObject= cachedValue;
		}
		/**
		 * Prints to standard output when the entry is collected; in soft mode this can follow the
		 * collector clearing the reference.
		 */
		public void finalize() throws Throwable
    {
       System.out.println("Finalyzed Cached Entry: " + name);	
       super.finalize();
    }
	}

}
