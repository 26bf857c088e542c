/*
 * Maps one row of the SeqPromptLink table onto an object that links a sequence position, a rule
 * and a variable to a prompt flag and value. Rows are identified by the four-column unique key of
 * sequence ID, sequence index, rule ID and variable ID. readDB fills the six fields from a result
 * set, and updateDB binds the same six fields to a prepared statement. Both walk the columns in
 * the order given in Columns. That order must stay in step across the array, both methods and any
 * caller's select or update list.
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

public class ODBSeqPrompt extends ODBTable {
	
	public static final String	tableName = "SeqPromptLink";

	public static final String	SequenceIDColumn = "SequenceID";
	public static final String	SequenceIndexColumn = "SequenceIndex";
	public static final String	RuleIDColumn = "RuleID";
	public static final String	VarIDColumn = "VariableID";
	public static final String	IsPromptColumn = "IsPrompt";
	public static final String	PromptValueColumn = "PromptValue";

	/**
	 * The position of each entry here is the position readDB reads and updateDB binds, counted
	 * from the caller's first index. Reordering or inserting a column means changing both methods
	 * to match.
	 */
	public static final DBColumn	Columns[] = {
		new DBColumn(SequenceIDColumn, "INTEGER", false),
		new DBColumn(SequenceIndexColumn, "VARCHAR", 255, false),
		new DBColumn(RuleIDColumn, "INTEGER", false),
		new DBColumn(VarIDColumn, "INTEGER", false),
		new DBColumn(IsPromptColumn, "TINYINT", false),
		new DBColumn(PromptValueColumn, "VARCHAR", 255, true)
	};

	/**
	 * Nothing is added to primaryKeys, so row identity for this table rests only on the unique key
	 * below.
	 */
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();
	static {
		// IsPrompt and PromptValue are not part of the key, so two rows differing only in those
		// columns share one key.
		uniqueKeys.addElement(new String[] { SequenceIDColumn, SequenceIndexColumn, RuleIDColumn, VarIDColumn});
	}
	private static final String	 CLASS_NAME = ODBSeqPrompt.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	private int	sequenceID;
	private String sequenceIndex;
	private int ruleID;
	private int varID;
	private boolean isPrompt;
	private String promptValue;

	/**
	 * The pool name goes to ODBTable, which builds the repository and connection handler. The six
	 * values are stored exactly as passed, with no checks.
	 */
	public ODBSeqPrompt(
		String poolName,
		int sequenceID,
		String sequenceIndex,
		int ruleID,
		int varID,
		boolean isPrompt,
		String promptValue) throws ConfigurationException, DatabaseException, ConnectionException {
			super(poolName);
			this.sequenceID = sequenceID;
			this.sequenceIndex = sequenceIndex;
			this.ruleID = ruleID;
			this.varID = varID;
			this.isPrompt = isPrompt;
			this.promptValue = promptValue;
		}
	
	/**
	 * Builds an empty instance for readDB to fill. Until then the ints are 0, the strings null and
	 * isPrompt false.
	 */
	public ODBSeqPrompt(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	public int getSequenceID() {
		return sequenceID;
	}
	
	public String getSequenceIndex() {
		return sequenceIndex;
	}

	public int getRuleID() {
		return ruleID;
	}
	
	public int getVarID() {
		return varID;
	}
	
	public boolean isPrompt() {
		return isPrompt;
	}

	public String getPromptValue() {
		return promptValue;
	}
		
	/**
	 * Reads six consecutive columns starting at first. For example, first = 1 reads columns 1 to 6
	 * into sequenceID, sequenceIndex, ruleID, varID, isPrompt and promptValue. The select must
	 * therefore list the columns in Columns order.
	 */
	protected void readDB(ResultSet rst,int first) throws SQLException {
		int count = first;
		sequenceID = rst.getInt(count++);
		sequenceIndex = rst.getString(count++);
		ruleID = rst.getInt(count++);
		varID = rst.getInt(count++);
		isPrompt = rst.getBoolean(count++);
		promptValue = rst.getString(count++);
	}
	
	/**
	 * Binds parameters first to first+5 in Columns order, then executes at once. A first above 1
	 * lets the caller bind its own parameters ahead of these. The statement's placeholders must
	 * follow the same order.
	 */
	protected void updateDB(PreparedStatement ps,int first) throws SQLException {
		int count = first;
		ps.setInt(count++, sequenceID);
		ps.setString(count++, sequenceIndex);
		ps.setInt(count++, ruleID);
		ps.setInt(count++, varID);
		ps.setBoolean(count++, isPrompt);
		ps.setString(count++, promptValue);
		ps.executeUpdate();
	}
	
	/**
	 * Produces one comma-separated line ending in a newline. A null sequenceIndex or promptValue
	 * appears as the text null.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("Sequence ID = ").append(sequenceID).append(",");
		ret.append("Sequence Index = ").append(sequenceIndex).append(",");
		ret.append("Rule ID = ").append(ruleID).append(",");
		ret.append("Variable ID = ").append(varID).append(",");
		ret.append("Is Prompt = ").append(isPrompt).append(",");
		ret.append("Prompt Value = ").append(promptValue).append("\n");
		return ret.toString();
	}
}
