/*
 * Represents one row of the RulesVarLink table, a rule ID paired with a variable ID; readDB and
 * updateDB move the two fields to and from JDBC in Columns order.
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
* Link table between rules and variables
*/
 public class ODBRuleVarLink extends ODBTable
 {
	 public static final String tableName = "RulesVarLink";
	 public static final String RuleIDColumn = "RuleID";
	 public static final String VariableIDColumn = "VariableID";

	 public static final DBColumn[] Columns = {
			new DBColumn(RuleIDColumn, "INTEGER", false),
			new DBColumn(VariableIDColumn, "INTEGER", false)
	 };

	 public static Vector primaryKeys = new Vector();

	 public static Vector uniqueKeys = new Vector();

	 static
	 {
		 // A given rule can be linked to a given variable at most once.
		 uniqueKeys.addElement(new String[] {RuleIDColumn, VariableIDColumn});
	 }

	 private static final String CLASS_NAME = ODBRuleVarLink.class.getName();
	 private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	 private int ruleID;
	 private int variableID;

	 public ODBRuleVarLink (String poolName, int rID, int vID) throws ConfigurationException, DatabaseException,ConnectionException
	 {
		super(poolName);
		ruleID = rID;
		variableID = vID;
	 }

	 /**
	  * Both IDs stay 0 until readDB fills them.
	  */
	 public ODBRuleVarLink (String poolName)
		 throws ConfigurationException, DatabaseException, ConnectionException
	 {
		super(poolName);
	 }

	 public int getRuleID()
	 {
	   return ruleID;
	 }
	 public int getVariableID()
	 {
	   return variableID;
	 }

	 protected void readDB(ResultSet rs, int colOffset)
	  throws SQLException
	 {
		// Reads two consecutive 1-based columns starting at colOffset, rule ID first, matching the
		// Columns order.
		ruleID = rs.getInt(colOffset++);
		variableID = rs.getInt(colOffset++);
	 }

	 protected void updateDB(PreparedStatement upd, int colOffset) throws SQLException
	 {
		// Binds the rule ID and then the variable ID at colOffset and colOffset+1, and executes
		// the statement right away.
		upd.setInt(colOffset++, ruleID);
		upd.setInt(colOffset++, variableID);
		upd.executeUpdate();
	 }

	 public String toString()
	 {
	   StringBuilder sb = new StringBuilder();
	   // Produces, for example, "Rule ID = 4,Variable ID = 9" followed by a newline.
	   sb.append("Rule ID = ").append(ruleID);
	   sb.append(",");
	   sb.append("Variable ID = ").append(variableID);
	   sb.append("\n");
	   return sb.toString();

	 }
 }
