/*
 * Holds one row of the RulesMacrosLink table, linking a rule ID to a macro ID. readDB fills the
 * pair from two consecutive result columns. updateDB binds the same pair, RuleID before MacroID as
 * listed in Columns, then executes the statement. No primary key is registered, and only the
 * combined pair is recorded as a unique key.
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

/**
 * Database representation of a link between a rule and a macro
 */
public class ODBRuleMacroLink extends ODBTable
{
	public static final String tableName = "RulesMacrosLink";
	public static final String RuleIDColumn = "RuleID";
	public static final String MacroIDColumn = "MacroID";

	private static final String CLASS_NAME = ODBRuleMacroLink.class.getName();
	/** The logger where all logging messages will go. */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	public static final DBColumn[] Columns = 
	{
		new DBColumn(RuleIDColumn, "INTEGER", false),
		new DBColumn(MacroIDColumn, "INTEGER", false),
	};

	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();

	static
	{
		// A single array with both names declares the pair, not either column alone, as the unique
		// key.
		uniqueKeys.addElement(new String[] { RuleIDColumn, MacroIDColumn });
	}

	private int ruleID;
	private int macroID;
	
	public ODBRuleMacroLink(String poolName, int ruleID, int macroID) throws
		ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
		
		this.ruleID = ruleID;
		this.macroID = macroID;
	}
	
	/**
	 * Both IDs stay 0 until readDB runs.
	 */
	public ODBRuleMacroLink(String poolName) throws
		ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
	}
	
	public int getRuleID()
	{
		return ruleID;
	}
	
	public int getMacroID()
	{
		return macroID;
	}
	
	protected void readDB(ResultSet rs, int startAt) throws SQLException
	{
		int col = startAt;

		// E.g. startAt 3 reads ruleID from column 3 and macroID from column 4; nothing is
		// returned, so a caller reading further columns must add 2 itself.
		ruleID = rs.getInt(col++);
		macroID = rs.getInt(col++);
	}

	/**
	 * Load the column values in this object into the <pre>PreparedStatement
	 * </pre> that is a database request to update or add a row.
	 */
	protected void updateDB(PreparedStatement pStmt, int startAt)
		throws SQLException
	{
		int col = startAt;
		
		pStmt.setInt(col++, ruleID);
		pStmt.setInt(col++, macroID);
		// The statement is executed here, so parameters before startAt must already be bound when
		// this is called.
		pStmt.executeUpdate();
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Rule ID = ").append(ruleID).append(",");
		buf.append("Macro ID = ").append(macroID);
		buf.append("\n");
		return buf.toString();		
	}
}
