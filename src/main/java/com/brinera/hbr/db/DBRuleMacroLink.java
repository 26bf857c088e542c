/*
 * Maps one row of the HBRRulMacLink table, a pair of INTEGER columns linking a rule ID to a macro
 * ID, onto the RuleMacroLinkBean held by each instance. readDB fills the bean from a result set
 * and updateDB binds the bean's two IDs and executes the statement, both following the column
 * order of Columns. The static createSchema drops and recreates the table and its constraints on a
 * live connection, while the gen methods write the same kind of DDL to a Writer. insertRows loads
 * one seed row from string fields; the instance methods rely on repo, connMgr and poolName
 * inherited from DBTable.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.cache.impl.RuleMacroLinkCache;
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
 * This class provides an interface for manipulating
 * relations between rules and macros...
 *
 *
 */
public class DBRuleMacroLink extends DBTable implements SqlGen, SeedGen{

	static final long serialVersionUID = 7475578261049984041L;

	public static  final String tableName="HBRRulMacLink";

	//Columns

	public static  final String RuleIDColumn="RuleID";

	public static  final String MacroIDColumn="MacroID";

	private static final String CLASS_NAME = DBRuleMacroLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public static final DBColumn Columns[]= {
		new DBColumn(RuleIDColumn,"INTEGER",false),
		new DBColumn(MacroIDColumn,"INTEGER",false)
	};

	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys  = new Vector();

	static {
		// The (RuleID, MacroID) pair forms the only key, so a rule can be linked to a given macro
		// at most once; primaryKeys is never filled in this class.
		uniqueKeys.add(new String[] { RuleIDColumn, MacroIDColumn} );
	}

	/**
	 * DBRuleMacroLink bean representation.
	 */
	private RuleMacroLinkBean bean = null;

	public DBRuleMacroLink(String poolName,RuleMacroLinkBean ruleMacroLinkBean) throws ConfigurationException,DatabaseException,ConnectionException {
		super(poolName);
		bean = ruleMacroLinkBean;
		// Only this constructor, and the ID-based one that delegates here, attaches the pool's
		// link cache; the pool-only constructor does not.
		addCache(RuleMacroLinkCache.getCache(poolName));
	}

	/**
	 * Constructor of the class.
	 */
	public DBRuleMacroLink(String poolName, int ruleID, int macroID ) throws ConfigurationException,DatabaseException,ConnectionException {
		this(poolName,new RuleMacroLinkBean(ruleID, macroID));
	}

	public DBRuleMacroLink(String poolName) throws ConfigurationException,DatabaseException,ConnectionException {
		super(poolName);
		// Starts with an empty bean that readDB or insertRows populate later.
		bean = new RuleMacroLinkBean(); //Empty Bean
	}

    /**
     * Returns Rule ID.
     */
	public int getRuleID() {
		return bean.getRuleID();
	}

	/**
     * Returns Macro ID.
     */
	public int getMacroID() {
		return bean.getMacroID();
	}

	protected void readDB(ResultSet rs,int poffset) throws SQLException {
		// poffset is the 1-based JDBC column where this table's columns begin; with poffset 3,
		// RuleID comes from column 3 and MacroID from column 4, the same order as Columns.
		int offset = poffset;
		bean.setRuleID(rs.getInt(offset++));
		bean.setMacroID(rs.getInt(offset++));
	}

	public RuleMacroLinkBean getBean(){
		return bean;
	}

    /**
     * Saves bean in the DB.
     */
	protected void updateDB(PreparedStatement stmt,int poffset) throws SQLException {
		int offset = poffset;
		// Parameters are bound in Columns order so they line up with the insert statement that
		// prepareInsert builds from Columns; insertRows starts at offset 1.
		stmt.setInt(offset++,getRuleID());
		stmt.setInt(offset++,getMacroID());
		stmt.executeUpdate();
	}

    /**
     * Overrides Java.lang.Object.toString method.
     */
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Rule ID = ").append(getRuleID()).append(",");
		str.append("Macro ID = ").append(getMacroID()).append("\n");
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
        // primaryKeys stays empty here, so the unique key list is the only one this class fills.
        repo.genConstraintsStmt(writer,tableName,primaryKeys,uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer writer) {}

	public void genStoredProcStmt(Writer writer) {}

	public void genGrantExecStmt(Writer writer) {}

	public static void createSchema(String driver,Properties props) throws Exception{

		// Holds the statement text being built or run, so the catch block can log the statement
		// that failed; it is still empty if getting the repository or connection fails.
		String defsql ="";
		try {
			Repository repo = DBUtil.getRepository(driver, props);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			// The connection pool is looked up by the driver string, not by a pool name.
			Connection con = connMgr.getFreeConnectionFromPool(driver);
			java.sql.Statement sqlStatement	= null;
			try {
				sqlStatement = con.createStatement();
				if(repo.tableExists(tableName)) {
					defsql = repo.checkExistsStatement(tableName);
					// The drop text is appended to the existence-check text and both run as a
					// single update.
					defsql += repo.dropTableStatement(tableName);
					// Each step is skipped when the repository returns blank text, which lets a
					// database omit statements it does not need, such as an empty primary key.
					if(defsql.trim().length()>0) repo.executeUpdate((sqlStatement),defsql);
				}
				defsql = repo.createTableStatement(tableName,Columns);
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
				// Closing the statement and returning the connection happen whether the DDL
				// succeeded or not.
				connMgr.closeConnection(con);
			}
	}
	catch(Exception exp) {
		logger.warningStackExit("DB035",new Object[] { defsql },"COMM001",exp);
		// The failure is logged with the last statement text and then rethrown to the caller.
		throw exp;
	}
	}

	public void deleteAllRows() throws ConnectionException,DatabaseException {
		DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
	}

	/**
	 * Element 0 holds the rule ID and element 1 the macro ID as decimal text; for example [" 12",
	 * "7 "] inserts RuleID 12 and MacroID 7.
	 */
	public void insertRows(Vector fields) {
		try {
			Connection con = connMgr.getFreeConnectionFromPool(poolName);
			PreparedStatement stmt = null;
			try {
				stmt  = repo.prepareInsert(con,tableName,Columns);
				String field = (String)fields.elementAt(0);
				// A blank field leaves the bean's current value in place instead of failing.
				if(field.trim().length() > 0)
					bean.setRuleID(Integer.valueOf(field.trim()));
				field = (String)fields.elementAt(1);
				if(field.trim().length() > 0)
					bean.setMacroID(Integer.valueOf(field.trim()));
				updateDB(stmt,1);
			} finally {
				// The nested finally returns the connection even when closing the statement
				// throws.
				try {
					if(stmt != null) stmt.close();
				} finally {
					connMgr.closeConnection(con);
				}
			}
		} catch(Exception exp) {
			// Failures, including a non-numeric field, are logged with the last SQL and swallowed,
			// so the caller gets no signal that the row was not inserted.
			logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },"COMM001",exp);
		}
	}

	public  static RuleMacroLinkCache getLinkCache(String poolName){
			return RuleMacroLinkCache.getCache(poolName);
	}

	public String getTableName(){
		return tableName;
	}
}
