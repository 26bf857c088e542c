/*
 * Represents one row of the HBRRulesVarLink table, which links a rule ID to a variable ID together
 * with a VarOrder value and a HideVar flag stored as a TINYINT. The row values sit in public
 * fields that readDB fills from a result set and updateDB binds to a prepared statement, both in
 * the column order of Columns. The static createSchema drops and recreates the table with its
 * unique key, the gen methods write DDL to a Writer, and insertRows loads one seed row from string
 * fields through the repo and connMgr inherited from DBTable.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides an interface for manipulating Rules or Macros'
 * Relations with Variables.
 *
 */

public class DBRuleVarLink extends DBTable implements SqlGen, SeedGen {

	static final long serialVersionUID = -2497302654986424618L;

	public static final String tableName="HBRRulesVarLink";

	//Columns

   	public static final String RuleIDColumn="RuleID";

   	public static final String VariableIDColumn="VariableID";

   	public static final String VarOrderColumn="VarOrder";

	public static final String HideVarColumn = "HideVar";

   	/**
   	 * The Class Name
   	 */
   	private static final String CLASS_NAME = DBRuleVarLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   	/**
   	 * Includes DBColumn information
   	 */
	public static final DBColumn Columns[]= {
		new DBColumn(RuleIDColumn,"INTEGER",false),
		new DBColumn(VariableIDColumn,"INTEGER",false),
		new DBColumn(VarOrderColumn,"INTEGER",false),
		new DBColumn(HideVarColumn,"TINYINT",false)
	};

	/**
	 * Includes Primary Keys information
	 */
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys  = new Vector();

	static {
		// A variable can be linked to a rule only once; VarOrder is not part of the key, so two
		// variables of one rule may share an order value.
		uniqueKeys.addElement(new String[] { RuleIDColumn, VariableIDColumn} );
	}

	public int ruleID;

	public int variableID;

	public int varOrder;

	public boolean hideVar;

	/**
	 * This constructor passes no pool name to DBTable.
	 */
	public DBRuleVarLink() throws ConfigurationException,DatabaseException,ConnectionException {}

	public DBRuleVarLink(String poolName,	int ruleID, int variableID, int varOrder, boolean hideVar) throws ConfigurationException{
		super(poolName);
		this.ruleID = ruleID;
		this.variableID = variableID;
		this.varOrder = varOrder;
		this.hideVar = hideVar;
	}

	public DBRuleVarLink(String poolName) throws ConfigurationException,DatabaseException,ConnectionException {
		super(poolName);
	}

	public int getRuleID(){
		return ruleID;
	}

	public int getVariableID(){
		return variableID;
	}

	public int getVarOrder(){
		return varOrder;
	}

	public boolean isHideVar(){
		return hideVar;
	}

	protected void readDB(ResultSet rs,int poffset) throws SQLException{
		// poffset is the 1-based column where this table's columns start, read in Columns order.
		int offset=poffset;
		ruleID = rs.getInt(offset++);
		variableID = rs.getInt(offset++);
		varOrder = rs.getInt(offset++);
		// The TINYINT column is read as a boolean.
		hideVar = rs.getBoolean(offset++);
	}

	protected void updateDB(PreparedStatement stmt,int poffset) throws SQLException{
		int offset=poffset;
		stmt.setInt(offset++,ruleID);
		stmt.setInt(offset++,variableID);
		stmt.setInt(offset++,varOrder);
		// hideVar is written with setBoolean into the TINYINT column, matching the order
		// insertRows and prepareInsert expect.
		stmt.setBoolean(offset++,hideVar);
		stmt.executeUpdate();
	}

	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("Rule ID = ").append(ruleID).append(",");
		str.append("Variable ID = ").append(variableID).append(",");
		str.append("Var Order = ").append(varOrder).append(",");
		str.append("Hide Var = ").append(hideVar).append("\n");
		return str.toString();
	}

	public void genDropTableStmt(Writer writer) {
		repo.genDropTableStmt(writer,tableName);
	}

	public void genCreateTableStmt(Writer writer) {
		repo.genCreateTableStmt(writer,tableName,Columns);
	}

	public void genIndexStmt(Writer writer) {}

	public void genDropSeqStmt(Writer writer) {}

	public void genCreateSeqStmt(Writer writer) {}

    public void genConstraintsStmt(Writer writer) {
        repo.genConstraintsStmt(writer,tableName,primaryKeys,uniqueKeys);
    }

	public void genDropStoredProcStmt(Writer writer) {}

	public void genStoredProcStmt(Writer writer) {}

	public void genGrantExecStmt(Writer writer) {}

	public static void createSchema(String driver,Properties props) throws Exception{

		// Holds the statement being built or run so the catch block can log it.
		String defsql ="";
		try {
			Repository repo = DBUtil.getRepository(driver, props);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			Connection con = connMgr.getFreeConnectionFromPool(driver);
			java.sql.Statement sqlStatement	= null;
			try {
				sqlStatement = con.createStatement();
				if(repo.tableExists(tableName)) {
					defsql = repo.checkExistsStatement(tableName);
					// The drop text is appended to the existence check and both run as one update.
					defsql += repo.dropTableStatement(tableName);
					if(defsql.trim().length()>0) repo.executeUpdate((sqlStatement),defsql);
				}
				defsql = repo.createTableStatement(tableName,Columns);
				// Blank statement text from the repository skips that step.
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
				defsql = repo.createpkStmt(tableName,primaryKeys);
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
				defsql = repo.createukStmt(tableName,uniqueKeys);
				if(defsql.trim().length() > 0)
					repo.executeUpdate(sqlStatement,defsql);
			} finally {
				if(sqlStatement != null) sqlStatement.close();
				// The statement is closed and the connection returned even when a DDL step fails.
				connMgr.closeConnection(con);
			}
	}
	catch(Exception exp) {
		logger.warningStackExit("DB035",new Object[] { defsql },"COMM001",exp);
		throw exp;
	}
	}

	public void deleteAllRows() throws ConnectionException,DatabaseException {
		DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
	}

	public void insertRows(Vector fields) {
		try {
			Connection con = connMgr.getFreeConnectionFromPool(poolName);
			PreparedStatement stmt = null;
			try {
				stmt  = repo.prepareInsert(con,tableName,Columns);
				// Fields are rule ID, variable ID, order and hide flag, in that order; a blank
				// field leaves the current value unchanged.
				String field = (String)fields.elementAt(0);
				if(field.trim().length() > 0)
					ruleID = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(1);
				if(field.trim().length() > 0)
					variableID = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(2);
				if(field.trim().length() > 0)
					varOrder = Integer.valueOf(field.trim());
				field = (String)fields.elementAt(3);
				if(field.trim().length() > 0)
					hideVar = Boolean.valueOf(field.trim());
				updateDB(stmt,1);
			} finally {
				if(stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}
		} catch(Exception exp) {
			// Errors, including non-numeric fields, are logged with the last SQL and swallowed, so
			// the caller is not told the insert failed.
			logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },"COMM001",exp);
		}
	}

}
