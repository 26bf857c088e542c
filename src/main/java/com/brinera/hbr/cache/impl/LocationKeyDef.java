/*
 * Builds Location keys from a name that the base class reads through getLocation and location by
 * default, or through a method and field the caller names; a null name gives a null key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectNameKeyDef;

public class LocationKeyDef  extends AbstractCachedObjectNameKeyDef
{
	/**
	 * Shared instance that uses the default getLocation and location names.
	 */
	public static LocationKeyDef KEYDEF = new LocationKeyDef();

	// constructor
	public LocationKeyDef (String driverMethod, String driverField)
	{
		super(driverMethod, driverField);
	}

	// constructor
	public LocationKeyDef ()
	{
		super("getLocation","location");
	}

	// overwrite 
	public Object createKey(Object obj)
	{
		// default
		Object key = null;

		// get location
		String loc = super.getName(obj);

		// create compound key
		if (loc != null)
			key = new Location(loc);

		// return 
		return key;
	}

	// overwrite 
	public boolean isValidKey(Object key)
	{
		// check
		return (key instanceof Location);
	}

}
