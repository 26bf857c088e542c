package com.brinera.hbr.db;

import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.util.Vector;

/* **************************************************************************
 * SeedGen.java
 * 
 * The SeedGen interface is implemented by all the
 * DB HBR classes which will be used to add data to those specific tables
 * in DB. All of the obj classes will have to implement functions that are 
 * specified in this interface.
 *****************************************************************************/
public interface SeedGen {

	/**
	 * Called once per table before any insertRows, so reseeding replaces rows rather than adding
	 * to them.
	 */
	void deleteAllRows() 
		throws ConnectionException, DatabaseException;
	
	/**
	 * Receives one seed-file line, its fields in order, as strings.
	 */
	void insertRows(Vector vValues);
}
