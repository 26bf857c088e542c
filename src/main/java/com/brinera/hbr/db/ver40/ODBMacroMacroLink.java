/*
 * Holds one row of the MacroMacroLink table, which pairs a parent macro ID with a child macro ID.
 * readDB fills both IDs from consecutive result-set positions, and updateDB binds them in the same
 * order before running the statement. The column array, the reads and the binds therefore share
 * one order: parent first, child second.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ODBMacroMacroLink extends ODBTable {
	public static final String tableName = "MacroMacroLink";
	public static final String ParentMacroIDColumn = "ParentMacroID";
	public static final String ChildMacroIDColumn = "ChildMacroID";

	private static final String CLASS_NAME = ODBMacroMacroLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public static final DBColumn[] Columns = { 
		new DBColumn(ParentMacroIDColumn,	"INTEGER",	false),
		new DBColumn(ChildMacroIDColumn, "INTEGER", false)
	};

	public static Vector primaryKeys = new Vector();

	/**
	 * No primary key is registered; the parent and child pair is the only key listed.
	 */
	public static Vector uniqueKeys = new Vector();
	
	static { uniqueKeys.addElement( new String[]{ParentMacroIDColumn, ChildMacroIDColumn} ); }

	private int parentMacroID;
	private int childMacroID; 

	public ODBMacroMacroLink(String poolName, int parentMacroID, int childMacroID)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
		this.parentMacroID = parentMacroID;
		this.childMacroID = childMacroID;
	}
 
	/**
	 * Both IDs stay 0 until readDB fills them from a row.
	 */
	public ODBMacroMacroLink(String poolName)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	public int getParentMacroID() {
		return parentMacroID;
	}

	public int getChildMacroID() {
		return childMacroID;
	}

	protected void readDB(ResultSet rs, int index)
			throws SQLException {
				parentMacroID = rs.getInt(index++);
				childMacroID = rs.getInt(index++);
			}

	protected void updateDB(PreparedStatement ps, int index)
	throws SQLException {
		// Binding starts at the given index, so the caller's statement must have the parent
		// placeholder at index and the child placeholder at index+1.
		ps.setInt(index++, parentMacroID);
		ps.setInt(index++, childMacroID);
		ps.executeUpdate();
	}

	@Override
	public String toString() {
		return "Parent Macro ID = " + parentMacroID  + "," +
				"Child Macro ID = " + childMacroID + "\n";
	}
}
