package com.brinera.hbr.core;

/**
 * RuntimeInterfaceImpl.java
 * RuntimeInterface implementation.
 */
public class RuntimeInterfaceImpl implements RuntimeInterface
{

	public RuntimeInterfaceImpl()
	{
	}

	/**
	* Returns an empty array.
	*/
	public String[] getTopLevelNames()
	{
		// This always returns an empty array, never null.
		return new String[0];
	}

}
