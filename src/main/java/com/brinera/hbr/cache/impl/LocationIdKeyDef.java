/*
 * Builds LocationID keys from a location id that the base class gets through a method and field
 * name, getLocationID and locID by default; a negative id gives a null key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class LocationIdKeyDef extends AbstractCachedObjectIdKeyDef
{
    public static LocationIdKeyDef KEYDEF = new LocationIdKeyDef(true);
	public static LocationIdKeyDef NKEYDEF = new LocationIdKeyDef(false);

	// constructor
	public LocationIdKeyDef (String driverMethod, String driverField, boolean unique)
	{
		// This form lets callers name a different method and field to read the id from.
		super(driverMethod, driverField);
		super.setUnique(unique);
	}

	// constructor
	public LocationIdKeyDef (boolean unique)
	{
		this("getLocationID","locID",unique);
	}

	// overwrite 
	public Object createKey(Object obj)
	{
		// default
		Object key = null;

		// get value
		int id = super.getID(obj);

		// create compound key
		if (id >= 0)
			key = new LocationID(id);

		// return 
		return key;
	}

	// overwrite
	public boolean isValidKey(Object key)
	{
        return (key instanceof LocationID);
	}

}
