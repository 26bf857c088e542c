/*
 * Holds one row of the MacroVarLink table, linking a macro ID to a variable ID. The column list,
 * readDB and updateDB all use the order macro ID then variable ID, reading or binding two
 * consecutive positions from the given index.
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

public class ODBMacroVarLink extends ODBTable {
	public static final String tableName = "MacroVarLink";
	public static final String MacroIDColumn = "MacroID";
	public static final String VariableIDColumn = "VariableID";

	private static final String CLASS_NAME = ODBMacroVarLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public static final DBColumn[] Columns = { 
		new DBColumn(MacroIDColumn,	"INTEGER",	false),
		new DBColumn(VariableIDColumn, "INTEGER", false)
	};

	/**
	 * Left empty; the only registered key is the macro and variable pair below.
	 */
	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();
	static { uniqueKeys.addElement( new String[]{MacroIDColumn, VariableIDColumn} ); }

	private int macroID;
	private int variableID; 

	public ODBMacroVarLink(String poolName, int macroID, int variableID)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
		this.macroID = macroID;
		this.variableID = variableID;
	}
 
	/**
	 * Both IDs stay 0 until readDB fills them from a row.
	 */
	public ODBMacroVarLink(String poolName)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	public int getMacroID() {
		return macroID;
	}

	public int getVariableID() {
		return variableID;
	}

	protected void readDB(ResultSet rs, int index)
			throws SQLException {
				macroID = rs.getInt(index++);
				variableID = rs.getInt(index++);
			}

	protected void updateDB(PreparedStatement ps, int index)
	throws SQLException {
		// The statement runs right after binding, so each updateDB call writes exactly one row.
		ps.setInt(index++, macroID);
		ps.setInt(index++, variableID);
		ps.executeUpdate();
	}

	@Override
	public String toString() {
		return "Macro ID = " + macroID  + "," +
				"Variable ID = " + variableID + "\n";
	}
}
