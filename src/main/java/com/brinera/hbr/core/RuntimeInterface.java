package com.brinera.hbr.core;

/**
 * RuntimeInterface.java
 */

public interface RuntimeInterface
{
	/**
	 * Get the set of valid top-level metadata names.
	 */
	public String[] getTopLevelNames();
}
