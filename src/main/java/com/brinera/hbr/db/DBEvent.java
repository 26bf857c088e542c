package com.brinera.hbr.db;

/**
 * Holds the information about a database event that needs to
 * be replicated.
 */
public class DBEvent {
	// Operation codes
	public static final int INSERT = 0;
	/**
	 * type takes one of these codes; the constructor stores any int without checking it.
	 */
	public static final int DELETE = 1;
	public static final int UPDATE = 2;
	
	// Fields
	public int type;
	public String tableName;
	public Object cols;
	public Object where;
	public Object binds;
	
	/**
	 * Constructor. Sets up all the instance variables.
	 */	
	public DBEvent(int type, String tableName, Object cols, Object where, Object binds) {
		this.type = type;
		this.tableName = tableName;
		this.cols = cols;
		this.where = where;
		this.binds = binds;
	} // DBEvent
} // DBEvent
