/*
 * Represents one row of the UserVarPrompt table: a default prompt value tied to a user, sequence,
 * sequence index, rule and variable. The static column list and key vectors describe the table's
 * layout. readDB and updateDB copy the six fields out of a result set and into a prepared
 * statement, both by position in the same order as Columns.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *
 * This table contains user sets prompt values for the variables
 * on a per sequence and per rule basis. 
 * 
 * Values from this table are used to prompt the user when run-time 
 * replacement values are requested for the variables.
 *
 */

public class ODBUserVariablePrompt extends DBTable {
	public static final String 
		tableName = "UserVarPrompt",
		UserIDColumn = "UserID",
		SequenceIDColumn = "SequenceID",
		SequenceIndexColumn = "SequenceIndex",
		RuleIDColumn = "RuleID",
		VarIDColumn = "VariableID",
		DefPromptValueColumn = "DefaultPromptValue";

	// for @see logging functions
	private static final String CLASS_NAME = ODBUserVariablePrompt.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * readDB and updateDB use this same order by position, so adding, removing or reordering a
	 * column means shifting both methods to match.
	 */
	public static final DBColumn[] Columns = new DBColumn[] {
		new DBColumn(UserIDColumn, "INTEGER", false),
		new DBColumn(SequenceIDColumn, "INTEGER", false),
		new DBColumn(SequenceIndexColumn, "VARCHAR", 255, false),
		new DBColumn(RuleIDColumn, "INTEGER", false),
		new DBColumn(VarIDColumn, "INTEGER", false),
		new DBColumn(DefPromptValueColumn, "VARCHAR", 255, false)
	};

	/**
	 * Nothing in this class adds to primaryKeys; only uniqueKeys gets an entry, a single String[]
	 * of five column names.
	 */
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	// the first five columns uniquely identify a variable prompt value
	static {
		uniqueKeys.addElement(
			new String[] { UserIDColumn, SequenceIDColumn, SequenceIndexColumn, RuleIDColumn, VarIDColumn });
	}

	private int userID;
	private int sequenceID;
	private String sequenceIndex;
	private int ruleID;
	private int varID;
	private String defPromptValue;

	/**
	 * Leaves every field at its default, 0 or null, until readDB fills them from a row.
	 */
	public ODBUserVariablePrompt(String poolName) throws ConnectionException, DatabaseException, ConfigurationException {
		super(poolName);
	}

	/**
	 * Sets all six fields directly, so the object can be written with updateDB without reading a
	 * row first.
	 */
	public ODBUserVariablePrompt(String poolName, int usrID, int seqID, String seqIndex, int rID, int varID, String defPrmptValue)
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
		this.userID = usrID;
		this.sequenceID = seqID;
		this.sequenceIndex = seqIndex;
		this.ruleID = rID;
		this.varID = varID;
		this.defPromptValue = defPrmptValue;
	}

	public int getUserID () { return userID; }
	public int getSequenceID () { return sequenceID; }
	public String getSequenceIndex () { return sequenceIndex; }
	public int getRuleID () { return ruleID; }
	public int getVarID () { return varID; }
	public String getDefPromptValue () { return defPromptValue; }

	/**
	 * Reads six consecutive columns beginning at start. For example, start = 1 reads columns 1 to
	 * 6 and start = 3 reads columns 3 to 8. Under JDBC getInt, a SQL NULL in an integer column
	 * comes back as 0.
	 */
	protected void readDB(ResultSet rs, int start) throws SQLException {
		int col = start;
		userID = rs.getInt (col++);
		sequenceID = rs.getInt (col++);
		sequenceIndex = rs.getString (col++);
		ruleID = rs.getInt (col++);
		varID = rs.getInt (col++);
		defPromptValue = rs.getString(col++);
	}

	/**
	 * Binds parameters start to start+5 in Columns order and then runs executeUpdate itself. The
	 * caller must pass a statement whose placeholders follow that order, and must not execute it
	 * again.
	 */
	protected void updateDB(PreparedStatement stmt, int start) throws SQLException {
		int col = start;
		stmt.setInt (col++, userID);
		stmt.setInt (col++, sequenceID);
		stmt.setString (col++, sequenceIndex);
		stmt.setInt (col++, ruleID);
		stmt.setInt (col++, varID);
		stmt.setString(col++, defPromptValue);
		stmt.executeUpdate();
	}

	// string representation of this class obj. [ for @see debugging purpose ]
	public String toString() {
		// Builds a single line with comma-separated fields and no space after each comma, ending
		// in a newline.
		StringBuilder strBuff = new StringBuilder ();
		strBuff.append("User ID = ").append(userID).append(",")
		.append("Sequence ID = ").append(sequenceID).append(",")
		.append("Sequence Index = ").append(sequenceIndex).append(",")
		.append("Rule ID = ").append(ruleID).append(",")
		.append("Variable ID = ").append(varID).append(",")
		.append("Default Prompt Value = ").append(defPromptValue)
		.append("\n");

		return strBuff.toString();
	}


}
